/*
 * Binds the inherited Swing dispatch to the action named "flipHorizontal".
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipHorizontalAction extends ImageEditorAction {
  public FlipHorizontalAction() {
    super ("flipHorizontal");
  }
}
