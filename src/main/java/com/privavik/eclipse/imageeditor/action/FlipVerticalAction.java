/*
 * Binds the inherited Swing dispatch to the action named "flipVertical".
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipVerticalAction extends ImageEditorAction {
  public FlipVerticalAction() {
    super ("flipVertical");
  }
}
