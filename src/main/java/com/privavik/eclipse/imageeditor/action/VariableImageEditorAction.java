/*
 * Extends the base delegate so that the Eclipse contribution's enabled state follows the Swing
 * action's enabled state. On the first ImageEditor activation it registers itself as a listener on
 * the Swing action and remembers the contribution; later enabled changes are copied across. A null
 * editor or dispose detaches the listener and clears the window, editor and contribution
 * references.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class VariableImageEditorAction extends ImageEditorAction implements PropertyChangeListener  {
	ImageEditor imageEditor = null;
	// track the action we are delegating for...set the enabled state on this
	private IAction variableAction;
	
  public VariableImageEditorAction(String imageActionName) {
    super(imageActionName);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
   * org.eclipse.ui.IEditorPart)
   */
  public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	super.setActiveEditor(action, targetEditor);
	
	if (targetEditor instanceof ImageEditor)
	{
		javax.swing.Action imgAction = getImageAction();
		if (imgAction != null) {
			// Registration happens only while imageEditor is unset, so a later activation just
			// refreshes the enabled state without adding a second listener.
			if (imageEditor == null) {
				imageEditor = (ImageEditor) targetEditor;
				imgAction.addPropertyChangeListener(this);
				variableAction = action;
			}
			
			variableAction.setEnabled(imgAction.isEnabled());
		}
	}
	else if (targetEditor == null)
	{
		javax.swing.Action imgAction = getImageAction();
		if (imgAction != null) {
			imageEditor = null;
			imgAction.removePropertyChangeListener(this);
			variableAction = null;
			// Clearing documentWindow also makes later getImageAction calls return null until
			// another editor is activated.
			documentWindow = null;
		}
	}
  }

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName() == "enabled") //$NON-NLS-1$
		{
			javax.swing.Action imgAction = getImageAction();
			if (imgAction != null) {
				// variableAction is set at registration, and events only arrive after that, so it
				// is non-null here.
				variableAction.setEnabled(imgAction.isEnabled());
			}
		}
	}
	
	/**
	 * Cleanup all action related stuff.
	 */
	public void dispose() {
		javax.swing.Action imgAction = getImageAction();
		if (imgAction != null) {
			imageEditor = null;
			imgAction.removePropertyChangeListener(this);
			variableAction = null;
			documentWindow = null;
		}
		super.dispose();
	}
}
