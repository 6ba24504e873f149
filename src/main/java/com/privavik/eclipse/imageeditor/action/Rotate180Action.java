/*
 * Binds the inherited Swing dispatch to the action named "rotate180".
 */
package com.privavik.eclipse.imageeditor.action;

public class Rotate180Action extends ImageEditorAction {
  public Rotate180Action() {
    super ("rotate180");
  }
}
