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
		// Only a change of the image action's enabled state is passed on; the image action reports
		// one only when it flips, so the old value is the opposite of the current one.
		if ("enabled".equals(evt.getPropertyName())) //$NON-NLS-1$
			firePropertyChange("enabled", new Boolean(!isEnabled()), new Boolean(isEnabled())); //$NON-NLS-1$
	}
}
