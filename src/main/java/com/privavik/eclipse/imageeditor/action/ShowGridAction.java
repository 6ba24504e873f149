/*
 * Binds the inherited Swing dispatch to the action named "showGrid".
 */
package com.privavik.eclipse.imageeditor.action;

public class ShowGridAction extends ImageEditorAction {
  public ShowGridAction() {
    super ("showGrid");
  }
}
