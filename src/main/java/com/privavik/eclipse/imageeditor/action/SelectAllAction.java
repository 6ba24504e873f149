/*
 * Binds the inherited Swing dispatch to the action named "selectAll".
 */
package com.privavik.eclipse.imageeditor.action;

public class SelectAllAction extends ImageEditorAction {
  public SelectAllAction() {
    super ("selectAll");
  }
}
