/*
 * Binds the inherited Swing dispatch to the action named "zoom-16".
 */
package com.privavik.eclipse.imageeditor.action;

public class SixteenToOneAction extends ImageEditorAction {
  public SixteenToOneAction() {
    super ("zoom-16");
  }
}
