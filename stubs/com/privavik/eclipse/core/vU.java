/* Stand-in for the licence check com.privavik.eclipse.core.vU of the maker's core plug-in (not served by any registry): written from its callers. This one always refuses. */
package com.privavik.eclipse.core;

/**
 * The licence check. No licence can be validated here, so every check is refused.
 */
public class vU {
	/**
	 * Always refuses by throwing; it never returns.
	 *
	 * @throws PrivavikCoreRTException always
	 */
	public static boolean AP__111164asdfae2342fa(boolean b) {
		throw new PrivavikCoreRTException("A license is required, and no valid license was found."); //$NON-NLS-1$
	}
}
