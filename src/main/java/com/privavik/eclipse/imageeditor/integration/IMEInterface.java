package com.privavik.eclipse.imageeditor.integration;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.Toolbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.UIManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/*
 * This class is used to provide methods for the Eclipse entry points that
 * interact with Image Editor. Operations that deal with the creation of
 * the editor and the composition application are performed here. 
 */
public class IMEInterface {
    // Preference keys used by Image Editor
    public final static String UNDO_LIMIT_PREF = "com.privavik.eclipse.imageeditor.undolimit"; //$NON-NLS-1$
    /**
     * These keys are read through getIntegerPreference. The values are stored as strings and
     * parsed as ints.
     */
    public final static String COLORMAP_ROW_COUNT = "com.privavik.eclipse.imageeditor.colormap.rowcount"; //$NON-NLS-1$
    public final static String MARCHING_ANTS_INTERVAL = "com.privavik.eclipse.imageeditor.marchingants.interval"; //$NON-NLS-1$
    
    // lazy singleton instantiation (accessed via getDefault())
    private static IMEInterface singleton = null;

    // the composition application
    private IMECompositionApplication imeApplication = null;
    
    // The toolbox that shows the editing tools
    private Toolbox toolbox;
    
    /**
     * Constructor. 
     */
    private IMEInterface() {
        // start the initialization and intialize the look and feel
        // for Swing/AWT.
        // If needed, show a progress dialog while starting
		if(ImageEditorPlugin.getDefault().isShowProgressDialog()) {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			
			try {
				// fork=false runs initialize on the UI thread, and cancelable=false hides the
				// cancel button. If initialize throws, the exception is swallowed here and
				// getApplication creates the application later.
				dialog.run(false, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						initialize(monitor);
					}
				});
			}
			catch(InvocationTargetException exc) {
				// just continue
			}
			catch(InterruptedException exc) {
				// just continue
			}
		}
		else
			initializeWithoutProgress();
    }
    
    /**
     * Get the singlton instance, creating it on first use.
     *
     * @return IMEInterface	the singleton instance
     */
    public static IMEInterface getDefault() {
        // The first call builds the instance and may open an SWT progress dialog, so that call
        // must come from the UI thread.
        if(singleton == null)
            singleton = new IMEInterface();
        return singleton;
    }    
    
    /**
     * Start the initialization
     *
     * @param monitor	the progress monitor to be used
     */
    protected void initialize(IProgressMonitor monitor) {
    	// The task is declared as 100 units but only 10 are reported, and done() then finishes the
    	// bar.
    	monitor.beginTask(IMEMessages.getString("imageeditor.initialize.task.name"), 100); //$NON-NLS-1$
    	
        // Set the Swing look and feel
        initializeLookAndFeel();        
    	monitor.worked(10);
        
    	// create the composition application
        imeApplication = new IMECompositionApplication();
                
    	monitor.done();
    }
    
    /**
     * Start the initialization
     */
    protected void initializeWithoutProgress() {
        // Set the Swing look and feel
        initializeLookAndFeel();        
        
        // create the composition application
        imeApplication = new IMECompositionApplication();
    }

    /**
     * Initialize the Look-and-Feel for Swing/AWT
     */
    protected void initializeLookAndFeel() {
        // Windows gets the native system look and feel. Every other platform gets the
        // cross-platform one.
        if(Util.isWindowsPlatform())
            setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        else
            setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }

    /**
     * Set the Look-and-Feel for Swing/AWT
     *
     * @param theClassName	The look and feel class name
     */
    private void setLookAndFeel(String theClassName) {
        try {
            // If the class cannot be loaded or applied, the current look and feel stays in place
            // and the failure is ignored.
            UIManager.setLookAndFeel(theClassName);
        } catch (Exception e) { 
        }
    }
    
    /**
     * Does nothing; the editor content is set up through
     * <code>createDocumentWindow</code>.
     *
     * @param theFrame	the container for the main Image Editor document dialog.
     */
    public void createEditor(Container theFrame) {
    }
    
    /**
     * Create an image document for a file that is supplied.
     *
     * @param theFile	the file to be opened
     * @return Document	the document created
     */
    public Document createImageDocument(File theFile) throws IOException {
        Document document = null;
        
        // If reading fails, the IOException propagates and setFile is never reached.
        document = getApplication().readDocument(theFile);
        
        // Set the file for this document
        document.setFile(theFile);
        
        return document;
        
    }

    /**
     * Builds a borderless window in theFrame and a new Toolbox on its west side, kept by the window
     * for disposeDocument.
     */
    public DocumentWindow createDocumentWindow(Document document, Container theFrame) {
        DocumentWindow documentWindow = null;

        // Make a simple window without any border so that it
        // can be plugged into the Eclipse tab controller
        documentWindow = getApplication().makeWindow(document, null, false, theFrame);
        toolbox = new Toolbox(getApplication());
        
        // This listener registration has to be undone in disposeDocument, otherwise the
        // application keeps a reference to the discarded toolbox.
        getApplication().addPropertyChangeListener(toolbox.colorPatches);
        theFrame.add(toolbox, BorderLayout.WEST);
        documentWindow.setToolbox(toolbox);
        
        return documentWindow;
    }

    /**
     * Reverses createDocumentWindow. It also detaches the color patches from the painting context,
     * and it does nothing when no toolbox is held.
     */
    public void disposeDocument(DocumentWindow documentWindow, Container theFrame) {
        // The window's own toolbox: each editor has one. An editor in safe mode has no window.
        Toolbox toolbox = documentWindow != null ? documentWindow.getToolbox() : null;
        if (toolbox != null) {
            getApplication().removePropertyChangeListener(toolbox.colorPatches);
    	    getApplication().getPaintingContext().removePropertyChangeListener(toolbox.colorPatches);
	        theFrame.remove(toolbox);
	        documentWindow.setToolbox(null);
	        // Clearing the window's toolbox makes any repeated call a no-op.
        } 
    }

    /**
     * Get the <code>CompositionApplication</code> object for this image editor.
     * All information about any currently loaded image documents can be 
     * referenced through this object.
     *
     * @return CompositionApplication	the <code>CompositionApplication</code> object used for document manipulation
     */
    public IMECompositionApplication getApplication() {
        // Covers the case where initialize threw inside the progress dialog and left the
        // application unset.
        if(imeApplication == null)
            imeApplication = new IMECompositionApplication();
        return imeApplication;
    }
    
    /**
     * Get the undo limit preference value to be used through its ID. 
     * If the value cannot be found or is invalid, return the default
     * value passed in.
     *
     * @param defaultValue	the default value to use if the preference cannot be used
     * @return	the undo limit value to use
     */
    public int getUndoLimit(int defaultValue) {
        return getIntegerPreference(UNDO_LIMIT_PREF, defaultValue);
    }
    
    /**
     * Get the current active document window for the document that
     * is currently in the Eclipse editor area and being worked on.
     * If there isn't one open and active, return <code>null</code>.
     *
     * @return	the <code>DocumentWindow</code> object or <code>null</code> if there isn't one at the moment.
     */
    public DocumentWindow getCurrentEditorDocumentWindow() {
        DocumentWindow window = null;

    	try {
	        // get the active editor
	        IEditorPart editor = EditorUtil.getActiveEditor();
	        
	        // if the editor is an ImageEditor, then use that to get the document window
	        if ((editor != null) && (editor instanceof ImageEditor)) {
	            // Any other kind of active editor, no editor at all, or an exception while looking
	            // one up all lead to a null result.
	            window = ((ImageEditor)editor).getImageDocumentWindow();
	        }
    	}
    	catch(Exception exc) {
    	}
        return window;
    }

    /**
     * Get the visible colormap chooser row count preference. The number of 
     * rows is used when a color is to be chosen. This value determines the
     * number to be used. 
     *
     * @param defaultValue the default value to use when the preference is not available
     * @return	the row count to use when a colormap chooser is displayed
     */
    public int getVisibleColormapChooserRowCount(int defaultValue) {
        return getIntegerPreference(COLORMAP_ROW_COUNT, defaultValue);
    }

    /**
     * Get the marching ants redraw interval for a selection.
     *
     * @param defaultValue the default value to use when the preference is not available
     * @return	the marching ants interval
     */
    public int getMarchingAntsInterval(int defaultValue) {
        return getIntegerPreference(MARCHING_ANTS_INTERVAL, defaultValue);
    }

    /**
     * Get the integer value of a named preference. The ID for the
     * preference must be in theId.
     *
     * @param theId	The identifier of the integer value
     * @return int	the integer value to use
     */
    protected int getIntegerPreference(String theId, int defaultValue) {
        // A missing (null), empty or non-numeric value makes parseInt throw, and the default is
        // returned. For example, "abc" or " 5" (parseInt does not trim) both yield defaultValue,
        // while "25" yields 25.
        int value = defaultValue;
        
        try {
	        // get the string value of the preference
	        String strValue = ImageEditorPlugin.getDefault().getPluginPreference(theId);
	        
	        // try to create the integer from that string value
	        value = Integer.parseInt(strValue);
        }
        catch(Exception exc) {
            // keep the default value that was passed in
        }
        return value;
    }
}
