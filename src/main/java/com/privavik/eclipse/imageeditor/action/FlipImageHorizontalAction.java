/*
 * Binds the inherited Swing dispatch to the action named "flipHorizontalImage".
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipImageHorizontalAction extends ImageEditorAction {
  public FlipImageHorizontalAction() {
    super ("flipHorizontalImage");
  }
}
