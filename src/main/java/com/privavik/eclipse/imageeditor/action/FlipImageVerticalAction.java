/*
 * Binds the inherited Swing dispatch to the action named "flipVerticalImage".
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipImageVerticalAction extends ImageEditorAction {
  public FlipImageVerticalAction() {
    super ("flipVerticalImage");
  }
}
