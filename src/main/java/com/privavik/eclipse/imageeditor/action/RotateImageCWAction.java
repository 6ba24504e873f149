/*
 * Binds the inherited Swing dispatch to the action named "rotate90cwImage".
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateImageCWAction extends ImageEditorAction {
  public RotateImageCWAction() {
    super ("rotate90cwImage");
  }
}
