/* Stand-in for com.privavik.eclipse.core.portability.wizard.LayoutUtil of the maker's core plug-in (not served by any registry): written from its callers; its static helpers (setWidthHint) are those of org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil. */
package com.privavik.eclipse.core.portability.wizard;

/**
 * Grid layout helpers, inherited from the JDT dialog-field LayoutUtil.
 */
public class LayoutUtil extends org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil {
}
