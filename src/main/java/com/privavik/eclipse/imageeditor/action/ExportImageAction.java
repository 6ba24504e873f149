package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionController;

import javax.swing.SwingUtilities;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Export jHLabs Image to Eclipse image.
 */
public class ExportImageAction extends ImageEditorAction {
	// fields
    private CompositionController.ExportAction exportAction;
    /**
     * Editor notified once an export succeeds.
     */
    private ImageEditor imageEditor;

    /**
     * Construct a new ExportImageAction.
     *
     * @param exportAction the associated export action
     * @param id an unique identifier for the action
     * @param text a user visible name for the action (eg. Save Image...)
     */
    public ExportImageAction(ImageEditor imageEditor, CompositionController.ExportAction exportAction, 
    						 String id, String text) {
        // The text doubles as the image action name passed to the parent.
        super (text);
        setId(id);
        setText(text);
        this.exportAction = exportAction;
        this.imageEditor  = imageEditor;
    }
    
    /** 
     * Do the actual work if a documentWindow is active.
     */
    public void basicRun() {
        // A null export action makes running this do nothing.
        if (exportAction != null) {
			// The export runs on the Swing event thread because the image document is a Swing
			// component.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// One-element array lets the inner runnable read the result computed here.
					final boolean saved[] = new boolean[1];
					saved[0] = exportAction.doExport();
					
					// The result is handled on the SWT display thread, since dialogs and editor
					// updates must run there.
					SWTUtil.postOnDisplayQueue(new Runnable() {
						public void run() {
							// On failure the user sees an error dialog and the editor is left
							// unchanged.
							if (saved[0])
								finishExport();
							else
								MessageDialog.openError(Util.getActiveShell(),
										Messages.getString("ExportImageAction_MyEclipse_Image_Editor"),
										IMEMessages.getString("imageeditor.export.image.error"));
		        		}
			        });
				}
			});
		}
    }
    
    /**
     * Called on the SWT thread only after a successful export.
     */
    protected void finishExport() {
    	imageEditor.finishSaveAs();
    }
}
