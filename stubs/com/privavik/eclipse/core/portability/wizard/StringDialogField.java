/* Stand-in for com.privavik.eclipse.core.portability.wizard.StringDialogField of the maker's core plug-in (not served by any registry): written from its callers; hands on to org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField. */
package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A label and a text field.
 */
public class StringDialogField extends DialogField {

	public StringDialogField() {
		super(new org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField());
	}

	private org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField stringField() {
		return (org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField) field;
	}

	/**
	 * The text control, created in parent if it does not exist yet.
	 */
	public Text getTextControl(Composite parent) {
		return stringField().getTextControl(parent);
	}

	public String getText() {
		return stringField().getText();
	}

	/**
	 * Sets the text; listeners are told about the change.
	 */
	public void setText(String text) {
		stringField().setText(text);
	}
}
