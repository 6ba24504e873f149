/*
 * Binds the inherited Swing dispatch to the action named "flipDiagonalImage".
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipImageDiagonalAction extends ImageEditorAction {
  public FlipImageDiagonalAction() {
    super ("flipDiagonalImage");
  }
}
