/*
 * Binds the inherited Swing dispatch to the action named "rotate180Image".
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateImage180Action extends ImageEditorAction {
  public RotateImage180Action() {
    super ("rotate180Image");
  }
}
