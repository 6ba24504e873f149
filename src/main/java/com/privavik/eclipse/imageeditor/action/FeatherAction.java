/*
 * Binds the inherited Swing dispatch to the action named "featherSelection".
 */
package com.privavik.eclipse.imageeditor.action;

public class FeatherAction extends ImageEditorAction {
  public FeatherAction() {
    super ("featherSelection");
  }
}
