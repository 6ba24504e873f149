/*
 * Binds the inherited Swing dispatch to the action named "rotate90ccw".
 */
package com.privavik.eclipse.imageeditor.action;

public class RotateCCWAction extends ImageEditorAction {
  public RotateCCWAction() {
    super ("rotate90ccw");
  }
}
