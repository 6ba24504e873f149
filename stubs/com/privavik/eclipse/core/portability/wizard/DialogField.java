/* Stand-in for com.privavik.eclipse.core.portability.wizard.DialogField of the maker's core plug-in (not served by any registry): written from its callers; hands on to org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField. */
package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A dialog field that hands on to a JDT dialog field. Its listener is told about changes with
 * this field (not the JDT one) as the argument.
 */
public class DialogField {
	/**
	 * Told when a dialog field changes.
	 */
	public interface IDialogFieldListener {
		void dialogFieldChanged(DialogField field);
	}

	protected final org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField field;

	private IDialogFieldListener listener;

	protected DialogField(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField field) {
		this.field = field;
		field.setDialogFieldListener(new org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener() {
			public void dialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField changed) {
				if (listener != null) {
					listener.dialogFieldChanged(DialogField.this);
				}
			}
		});
	}

	public final void setDialogFieldListener(IDialogFieldListener listener) {
		this.listener = listener;
	}

	public void setLabelText(String labelText) {
		field.setLabelText(labelText);
	}

	/**
	 * Creates the field's controls in a grid layout parent, spanning nColumns.
	 */
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		return field.doFillIntoGrid(parent, nColumns);
	}

	/**
	 * Creates an empty label spanning the given number of columns of a grid layout parent.
	 */
	public static Control createEmptySpace(Composite parent, int span) {
		return org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField.createEmptySpace(parent, span);
	}
}
