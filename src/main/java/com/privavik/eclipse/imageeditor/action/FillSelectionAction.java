/*
 * Binds the inherited Swing dispatch to the action named "fillSelection".
 */
package com.privavik.eclipse.imageeditor.action;

public class FillSelectionAction extends ImageEditorAction {
  public FillSelectionAction() {
    super ("fillSelection");
  }
}
