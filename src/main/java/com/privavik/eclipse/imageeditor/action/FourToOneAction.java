/*
 * Binds the inherited Swing dispatch to the action named "zoom-4".
 */
package com.privavik.eclipse.imageeditor.action;

public class FourToOneAction extends ImageEditorAction {
  public FourToOneAction() {
    super ("zoom-4");
  }
}
