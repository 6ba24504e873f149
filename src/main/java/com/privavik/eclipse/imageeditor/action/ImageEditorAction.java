/*
 * Base editor action delegate that runs a Swing action, found by name in the active editor's
 * document window controller, on the Swing event thread. Eclipse calls setActiveEditor, which
 * adapts the editor to a DocumentWindow and sets the contribution's enabled state. run validates
 * first, then basicRun looks the action up and queues it. Most subclasses only pass an action
 * name; some override basicRun.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingAction;
import com.jhlabs.app.DocumentWindow;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ImageEditorAction extends LicenseValidatingAction implements IEditorActionDelegate, IActionDelegate2 {
    /**
     * Package-visible so subclasses in this package can clear it; it is null while no active
     * editor adapts to a DocumentWindow.
     */
    DocumentWindow documentWindow;

    private String imageActionName = null; 

    public ImageEditorAction(String imageActionName) {
        super ();
        documentWindow = null;
        this.imageActionName = imageActionName;
    }
    
    public void run(IAction action) {
    	// The superclass validation gates every run; when it fails, basicRun is skipped.
    	if (!preRunValidate()) {
    		return;
    	}
        basicRun();
    }
    
    public void init(IAction action) {
    }

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
    
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    	if (targetEditor != null) {
    		// An editor that does not adapt to DocumentWindow leaves the field null and disables
    		// the contribution.
    		documentWindow = (DocumentWindow) targetEditor.getAdapter(DocumentWindow.class);
    		action.setEnabled(documentWindow != null);
    	} else {
    		// With no editor, the contribution's enabled state is left unchanged.
    		documentWindow = null;
    	}
    }
    
    public DocumentWindow getDocumentWindow() {
        return documentWindow;
    }
    
    /** 
     * Do the actual work if a documentWindow is active.
     */
    public void basicRun() {
        // A null action name makes basicRun do nothing at all.
        if (getImageActionName () != null) {
        	// Looked up on the calling thread; if no window is active this is null and nothing is
        	// done.
        	final Action action = getImageAction();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (action != null)
						action.actionPerformed(null);
				}
			});
		}
    }
    
    /**
     * The controller is asked again on each call, so the result follows the current window rather
     * than a cached action.
     */
    protected Action getImageAction() {
        DocumentWindow documentWindow = getDocumentWindow();
        if (documentWindow != null)
            return documentWindow.getDocumentController().getAction(getImageActionName());
        
        return null;
    }
    
    /**
     * @return Returns the imageActionName.
     */
    public String getImageActionName() {
        return imageActionName;
    }
    /**
     * @param imageActionName The imageActionName to set.
     */
    public void setImageActionName(String imageActionName) {
        this.imageActionName = imageActionName;
    }
    
    /**
     * Cleanup all action related stuff.
     */
    public void dispose() {
        // Only the window reference is cleared; the action name stays set.
        documentWindow = null;
    }
}
