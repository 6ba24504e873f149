/*
 * Runs "showLastFilter" with enabled state tracked from the Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class ShowLastFilterAction extends VariableImageEditorAction {
  public ShowLastFilterAction() {
    super ("showLastFilter");
  }
}
