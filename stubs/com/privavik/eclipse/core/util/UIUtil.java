/* Stand-in for com.privavik.eclipse.core.util.UIUtil of the maker's core plug-in (not served by any registry): written from its callers. */
package com.privavik.eclipse.core.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * UI helpers; call them on the display thread.
 */
public class UIUtil {
	/**
	 * The display's active shell (a dialog when one is open), otherwise the shell of the active
	 * workbench window; null when there is neither.
	 */
	public static Shell getActiveShell() {
		Shell shell = Display.getDefault().getActiveShell();
		if (shell == null) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				shell = window.getShell();
			}
		}
		return shell;
	}
}
