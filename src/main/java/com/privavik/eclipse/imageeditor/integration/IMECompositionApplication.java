package com.privavik.eclipse.imageeditor.integration;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionApplication;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageFilter;
import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;

/**
 * This is the heart of the Image Editor. The <code>CompositionApplication</code> class is the
 * class that holds a list of all of the filters and is where most of the methods that a filter would
 * need is contained. It has been subclassed so that its methods can be redirected to the Eclipse environment.
 */
public class IMECompositionApplication extends CompositionApplication {
	
    /**
     * Never returns null. A missing cursor file, any exception, a platform other than Windows or
     * Linux, or a best cursor size other than 32x32 (Windows) or 64x64 (Linux) all fall back to a
     * crosshair cursor.
     */
    public static Cursor getCustomCursorImage(String cursorShortName, Point hotSpot) {
    	Cursor cursor = null;
    	
    	try {
	    	Bundle bundle = ImageEditorPlugin.getDefault().getBundle();
	    	Toolkit toolkit = Toolkit.getDefaultToolkit();
	    	URL cursorURL = null;
			
	    	/*
	    	 * Use operating system specific cursors, but only when the
	    	 * platform's best cursor size matches the cursor image size
			 */
			if(isWindowsPlatform() && toolkit.getBestCursorSize(32, 32).equals(new Dimension(32, 32))) { 
				// getEntry returns null when the bundle has no such file, which leaves cursorURL
				// null and leads to the crosshair fallback.
				cursorURL = bundle.getEntry("icons/cursor/win32/" + cursorShortName); //$NON-NLS-1$
			}
			else if(isLinuxPlatform() && toolkit.getBestCursorSize(64, 64).equals(new Dimension(64, 64))) {
				cursorURL = bundle.getEntry("icons/cursor/linux/" + cursorShortName); //$NON-NLS-1$
			}
			
		    if(cursorURL != null) {
		    	// The bundle entry URL is converted to a local file URL so that the AWT toolkit
		    	// can load the image from it.
		    	Image cursorImage = toolkit.getImage(Platform.asLocalURL(cursorURL));		    
		    	
		        // If hotSpot lies outside the image, createCustomCursor throws, and the catch
		        // below turns that into the crosshair fallback.
		        cursor = toolkit.createCustomCursor(cursorImage, hotSpot, "tool"); //$NON-NLS-1$
		    }
		} catch(Exception e) {
			// Using default cursor is acceptable
		}

		/* 
		 * If it was not possible to create a custom cursor, then at least return a basic 
		 * cross hair cursor
		 */
		if(cursor == null)
			cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

		return cursor;                                                                                     
    }

    /**
     * Return true if the Eclipse platform running this is Windows
     *
     * @return true if the current platform is Windows
     */
    public static boolean isWindowsPlatform() {
        return Util.isWindowsPlatform();
    }

    /**
     * Return true if the Eclipse platform running this is Linux
     *
     * @return true if the current platform is Linux
     */
    public static boolean isLinuxPlatform() {
        return Util.isLinuxPlatform();
    }
    
	/**
	 * Get the <code>ClassLoader</code> for this object. Since nearly every
	 * Java class needs to have access to this and it might need to be redirected
	 * for things like the Eclipse environment, make sure to redirect it.
	 *
	 * @return the class loader
	 */
	public ClassLoader getClassLoader()  {
	    // Needs to return at the base of this plugin's class loader
		return ImageEditorPlugin.class.getClassLoader();
	}

    /**
     * Get the location where any preferences information is stored.
     *
     * @return	the preference location
     */
    public File getPreferencesFolder() {
        return new File(Util.getPluginOSPathString(ImageEditorPlugin.getDefault()));
    }

    /**
     * Show the splash screen. Since Eclipse itself takes care of how
     * a splash screen is shown, don't show it.
     */
    public void showSplashScreen() {
        // Not used by Eclipse
    }

    /**
     * Show a message. There is a progress message area at the bottom of the panel
     * and it is best to make sure that the user knows what is going on. Where a
     * progress bar is not appropriate since the length of time is not known, at least
     * keep the user informed about the work going on.
     *
     * @param theMessage	the message to be shown
     */
    public void showMessage(final String theMessage) {
        
        try {
            // get the active editor
            IEditorPart editor = EditorUtil.getActiveEditor();

            // The message is shown only when the active editor is an ImageEditor. Otherwise it is
            // dropped, and any exception is swallowed as well.
            if((editor != null) && (editor instanceof ImageEditor)) {
                // get the status line that should be used
                final IStatusLineManager statusLine = editor.getEditorSite().getActionBars().getStatusLineManager();
                
                // post the message
                SWTUtil.postOnDisplayQueue(new Runnable() {
                	// The status line is an SWT widget, so the update is posted to the display
                	// queue instead of running on the calling thread.
                	public void run() {
		                // set the message on the line
		                statusLine.setMessage(theMessage);
                	}
                });
                
            }
        }
        catch(Exception exc) {
        }
    }

    /**
     * Get the <code>Frame</code> for this composition by walking up the parents
     * of the current document window's content pane.
     *
     * @return	the frame or <code>null</code> if one cannot be found
     */
    public Frame getFrame() {
        Frame frame = null;
        
        // No frame without a current document window
        if (getCurrentDocumentWindow() == null)
            return null;  
        
        // Walks up the AWT parent chain from the content pane and stops at the first Frame. If the
        // top of the chain is reached without one, frame stays null.
        Container parent = getCurrentDocumentWindow().getContentPane().getParent();
        while(parent != null && !(parent instanceof Frame))
            parent = parent.getParent();
        if(parent instanceof Frame)
            frame = (Frame)parent;
        return frame;
    }

    // ----------------  Needed to Add filters to the list of filteres

    /**
     * Get the filter for a given name. Filters are not looked up by name here,
     * so this always returns <code>null</code>.
     *
     * @param	theName	the name of the filter to be found.
     * @return	<code>null</code>
     */
    public ImageFilter getFilter(String theName) {
        return null;
    }
}
