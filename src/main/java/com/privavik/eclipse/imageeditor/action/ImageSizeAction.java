/*
 * Binds the inherited Swing dispatch to the action named "resizeImage".
 */
package com.privavik.eclipse.imageeditor.action;

public class ImageSizeAction extends ImageEditorAction {
  public ImageSizeAction() {
    super ("resizeImage");
  }
}
