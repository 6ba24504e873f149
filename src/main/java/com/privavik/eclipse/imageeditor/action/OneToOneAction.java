/*
 * Binds the inherited Swing dispatch to the action named "zoom-1".
 */
package com.privavik.eclipse.imageeditor.action;

public class OneToOneAction extends ImageEditorAction {
  public OneToOneAction() {
    super ("zoom-1");
  }
}
