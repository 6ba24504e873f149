package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionController;

import javax.swing.SwingUtilities;

/**
 * Eclipse action that triggers an image filter action on the Swing thread.
 */
public class FilterImageAction extends ImageEditorAction {
    private CompositionController.FilterAction filterAction;
    /**
     * Stored but not read in this class.
     */
    private ImageEditor imageEditor;

    /**
     * Construct a new FilterImageAction.
     *
     * @param filterAction the associated jHLabs filter action
     * @param id an unique identifier for the action
     * @param text a user visible name for the action
     */
    public FilterImageAction(ImageEditor imageEditor, CompositionController.FilterAction filterAction, 
    						 String id, String text) {
        // The text also serves as the image action name passed to the parent.
        super (text);
        setId(id);
        setText(text);
        this.filterAction = filterAction;
        this.imageEditor  = imageEditor;
    }
    
    /** 
     * Do the actual work if a documentWindow is active.
     */
    public void basicRun() {
        // A null filter action makes running this do nothing.
        if (filterAction != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The filter action is called with a null event, so it must not depend on the
					// event.
					filterAction.actionPerformed(null);
				}
			});
		}
    }
}
