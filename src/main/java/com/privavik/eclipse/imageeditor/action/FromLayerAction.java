/*
 * Binds the inherited Swing dispatch to the action named "selectionFromAlpha".
 */
package com.privavik.eclipse.imageeditor.action;

public class FromLayerAction extends ImageEditorAction {
  public FromLayerAction() {
    super ("selectionFromAlpha");
  }
}
