/*
 * Binds the inherited Swing dispatch to the action named "rotate90ccwImage".
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateImageCCWAction extends ImageEditorAction {
  public RotateImageCCWAction() {
    super ("rotate90ccwImage");
  }
}
