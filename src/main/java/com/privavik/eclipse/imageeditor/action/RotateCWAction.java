/*
 * Binds the inherited Swing dispatch to the action named "rotate90cw".
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateCWAction extends ImageEditorAction {
  public RotateCWAction() {
    super ("rotate90cw");
  }
}
