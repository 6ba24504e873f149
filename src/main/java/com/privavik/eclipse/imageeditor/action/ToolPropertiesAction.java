package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;

import java.beans.PropertyChangeEvent;

/**
 * Tool properties action whose enabled state comes directly from the image action.
 */
public class ToolPropertiesAction extends VariableImageEditorAction {
	ImageEditor imageEditor = null;
	
  public ToolPropertiesAction() {
    super ("toolProperties");
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.action.IAction#isEnabled()
   */
  public boolean isEnabled() {
	  // Disabled when no document window or image action exists.
	  if (getImageAction() != null)
      return getImageAction().isEnabled();
	  else
		  return false;
  }

	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		setEnabled(isEnabled());
		// The old value is simply assumed to be the opposite of the current one.
		firePropertyChange("enabled", new Boolean(!isEnabled()), new Boolean(isEnabled())); //$NON-NLS-1$
	}
}
