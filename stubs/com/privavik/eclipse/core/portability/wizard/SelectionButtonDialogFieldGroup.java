/* Stand-in for com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup of the maker's core plug-in (not served by any registry): written from its callers; hands on to org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup. */
package com.privavik.eclipse.core.portability.wizard;

/**
 * A labelled group of check or radio buttons.
 */
public class SelectionButtonDialogFieldGroup extends DialogField {

	/**
	 * @param buttonsStyle SWT.RADIO or SWT.CHECK (or SWT.TOGGLE)
	 * @param buttonNames the button labels
	 * @param nColumns the number of columns the buttons are laid out in
	 */
	public SelectionButtonDialogFieldGroup(int buttonsStyle, String[] buttonNames, int nColumns) {
		super(new org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup(buttonsStyle, buttonNames, nColumns));
	}

	private org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup group() {
		return (org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup) field;
	}

	public boolean isSelected(int index) {
		return group().isSelected(index);
	}

	/**
	 * Selects or deselects a button without telling listeners (and without deselecting the other
	 * radio buttons); a click on a button tells them.
	 */
	public void setSelection(int index, boolean selected) {
		group().setSelection(index, selected);
	}
}
