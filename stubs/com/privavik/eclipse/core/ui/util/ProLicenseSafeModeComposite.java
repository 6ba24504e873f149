/* Stand-in for com.privavik.eclipse.core.ui.util.ProLicenseSafeModeComposite of the maker's core plug-in (not served by any registry): written from its callers. */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * What an editor shows in place of its content when the licence check refuses (safe mode).
 */
public class ProLicenseSafeModeComposite extends Composite {

	public ProLicenseSafeModeComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		Label label = new Label(this, SWT.WRAP);
		label.setText("A license is required to use this editor. No valid license was found, " //$NON-NLS-1$
				+ "so the editor runs in safe mode and does not open the file."); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parent.layout();
	}
}
