/*
 * Binds the inherited Swing dispatch to the action named "zoomIn".
 */
package com.privavik.eclipse.imageeditor.action;

public class ZoomInAction extends ImageEditorAction {
  public ZoomInAction() {
    super ("zoomIn");
  }
}
