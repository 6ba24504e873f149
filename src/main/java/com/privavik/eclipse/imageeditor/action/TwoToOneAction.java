/*
 * Binds the inherited Swing dispatch to the action named "zoom-2".
 */
package com.privavik.eclipse.imageeditor.action;

public class TwoToOneAction extends ImageEditorAction {
  public TwoToOneAction() {
    super ("zoom-2");
  }
}
