/*
 * Binds the inherited Swing dispatch to the action named "flipDiagonal".
 */
package com.privavik.eclipse.imageeditor.action;

public class FlipDiagonalAction extends ImageEditorAction {
  public FlipDiagonalAction() {
    super ("flipDiagonal");
  }
}
