/*
 * Binds the inherited Swing dispatch to the action named "rotate".
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateAction extends ImageEditorAction {
  public RotateAction() {
    super ("rotate");
  }
}
