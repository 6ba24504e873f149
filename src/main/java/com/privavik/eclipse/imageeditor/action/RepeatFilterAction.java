/*
 * Runs "repeatFilter" with enabled state tracked from the Swing action.
 */
package com.privavik.eclipse.imageeditor.action;

public class RepeatFilterAction extends VariableImageEditorAction {
  public RepeatFilterAction() {
    super ("repeatFilter");
  }
}
