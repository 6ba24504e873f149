/*
 * Binds the inherited Swing dispatch to the action named "zoom-8".
 */
package com.privavik.eclipse.imageeditor.action;

public class EightToOneAction extends ImageEditorAction {
  public EightToOneAction() {
    super ("zoom-8");
  }
}
