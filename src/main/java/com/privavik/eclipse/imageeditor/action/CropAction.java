/*
 * Binds the inherited Swing dispatch to the action named "cropImage".
 */
package com.privavik.eclipse.imageeditor.action;

public class CropAction extends ImageEditorAction {
  public CropAction() {
    super ("cropImage");
  }
}
