/*
 * Binds the inherited Swing dispatch to the action named "selectInverse".
 */
package com.privavik.eclipse.imageeditor.action;

public class InvertAction extends ImageEditorAction {
  public InvertAction() {
    super ("selectInverse");
  }
}
