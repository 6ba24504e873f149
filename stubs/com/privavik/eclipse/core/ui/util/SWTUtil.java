/* Stand-in for com.privavik.eclipse.core.ui.util.SWTUtil of the maker's core plug-in (not served by any registry): written from its callers. */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.widgets.Display;

/**
 * SWT helpers.
 */
public class SWTUtil {
	/**
	 * Queues the runnable to run later on the display thread and returns at once.
	 */
	public static void postOnDisplayQueue(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}
}
