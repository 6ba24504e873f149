/* Stand-in for com.privavik.eclipse.core.portability.wizard.StatusInfo of the maker's core plug-in (not served by any registry): written from its callers; subclasses org.eclipse.jdt.internal.ui.dialogs.StatusInfo. */
package com.privavik.eclipse.core.portability.wizard;

/**
 * A status with a severity and a message, for wizard pages.
 */
public class StatusInfo extends org.eclipse.jdt.internal.ui.dialogs.StatusInfo {

	public StatusInfo(int severity, String message) {
		super(severity, message);
	}
}
