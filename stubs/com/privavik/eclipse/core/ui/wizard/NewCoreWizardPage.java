/* Stand-in for com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage of the maker's core plug-in (not served by any registry): written from its callers; hands on to org.eclipse.jdt.ui's NewElementWizardPage. */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.portability.wizard.DialogField;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;

/**
 * Base of wizard pages built from dialog fields: getAdapter() is the listener to give the fields,
 * and a field change calls dialogFieldChanged(field). updateStatus(IStatus) shows a status on the
 * page and completes it when the status is not an error.
 */
public abstract class NewCoreWizardPage extends NewElementWizardPage {
	/**
	 * The status of a page without problems (no message).
	 */
	protected static final IStatus OK_STATUS = org.eclipse.jdt.internal.ui.dialogs.StatusInfo.OK_STATUS;

	private DialogField.IDialogFieldListener adapter = new DialogField.IDialogFieldListener() {
		public void dialogFieldChanged(DialogField field) {
			NewCoreWizardPage.this.dialogFieldChanged(field);
		}
	};

	public NewCoreWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * The listener that forwards field changes to this page.
	 */
	protected DialogField.IDialogFieldListener getAdapter() {
		return adapter;
	}

	/**
	 * Called when a field given getAdapter() changes.
	 */
	protected abstract void dialogFieldChanged(DialogField field);
}
