/* Stand-in for com.privavik.eclipse.core.ui.wizard.ProLicenseSafeModeWizardPage of the maker's core plug-in (not served by any registry): written from its callers. */
package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.jface.wizard.WizardPage;

/**
 * The page a wizard shows instead of its own pages when the licence check refuses (safe mode).
 * It cannot be completed, so the wizard can only be cancelled.
 */
public class ProLicenseSafeModeWizardPage extends WizardPage {

	public ProLicenseSafeModeWizardPage() {
		super("licenseSafeModePage"); //$NON-NLS-1$
		setTitle("License required"); //$NON-NLS-1$
		setDescription("A license is required to use this wizard."); //$NON-NLS-1$
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		Label label = new Label(composite, SWT.WRAP);
		label.setText("A license is required to use this wizard. No valid license was found, " //$NON-NLS-1$
				+ "so it runs in safe mode and cannot create anything."); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setControl(composite);
	}
}
