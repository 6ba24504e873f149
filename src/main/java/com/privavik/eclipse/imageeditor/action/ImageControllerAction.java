/*
 * Wraps a Swing action from the editor's image document controller as an Eclipse action, found by
 * its id. The wrapper copies the Swing action's enabled state through property change events. It
 * runs the Swing action on the Swing event thread, then posts an optional follow-up Runnable back
 * to the SWT display queue. dispose detaches the listener and drops both references.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;

public class ImageControllerAction extends Action implements PropertyChangeListener {
	private ImageEditor imageEditor;
	private String imageEditorActionID;
	private javax.swing.Action imageAction;
	private Runnable runAfter = null;
	
    public ImageControllerAction(ImageEditor imageEditor, String imageEditorActionID, String text) {
        super (text);
        setId(imageEditorActionID);
        this.imageEditorActionID = imageEditorActionID;
        this.imageEditor    = imageEditor;
		// The editor's document and controller must already exist here; an unknown id leaves the
		// action disabled and never registers a listener.
		imageAction = this.imageEditor.getImageDocument().getController().getAction(this.imageEditorActionID);
		if (imageAction != null)
		{
			imageAction.addPropertyChangeListener(this);
			setEnabled(imageAction.isEnabled());
		}
		else
		  setEnabled(false);
    }
    
    public ImageControllerAction(ImageEditor imageEditor, String imageEditorActionID, String text, Runnable runnable) {
    	this(imageEditor, imageEditorActionID, text);
    	runAfter = runnable;
    }
    
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Work is queued on the Swing thread, and the action is looked up again there, so it uses
		// whichever editor is current when the Runnable executes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				javax.swing.Action action = 
					imageEditor.getImageDocument().getController().getAction(imageEditorActionID);
				if (action != null)
				{
					action.actionPerformed(null);
					// After a paste the editor is switched to the arrow tool, and listeners are
					// told the selection changed.
					if (imageEditorActionID.equals("paste")) //$NON-NLS-1$
						imageEditor.setArrowTool();
					imageEditor.fireSelectionChanged();
				}
				// The follow-up is posted even when the lookup found no action.
				if (runAfter != null)
					SWTUtil.postOnDisplayQueue(runAfter);
			}
		});
		
		// get enabled state
		if (imageAction != null)
			setEnabled(imageAction.isEnabled());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#runWithEvent(org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(Event event) {
		run();
	}

	public void setActiveEditor(IEditorPart targetEditor) {
		if (targetEditor instanceof ImageEditor)
		  imageEditor = (ImageEditor) targetEditor;
	}
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only enabled changes are copied across; other property changes are ignored.
		if (evt.getPropertyName() == "enabled") //$NON-NLS-1$
		{
			if (imageAction != null)
				setEnabled(imageAction.isEnabled());
			else
			  setEnabled(false);
		}
	}
	
	/**
	 * Cleanup all action related stuff.
	 */
	public void dispose() {
		// Removing the listener stops the Swing action from calling back into this wrapper after
		// disposal.
		if (imageAction != null)
		  imageAction.removePropertyChangeListener(this);
		imageAction = null;
		imageEditor = null;
	}
}
