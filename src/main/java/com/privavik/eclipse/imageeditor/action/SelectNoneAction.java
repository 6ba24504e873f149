/*
 * Binds the inherited Swing dispatch to the action named "selectNone".
 */
package com.privavik.eclipse.imageeditor.action;

public class SelectNoneAction extends ImageEditorAction {
  public SelectNoneAction() {
    super ("selectNone");
  }
}
