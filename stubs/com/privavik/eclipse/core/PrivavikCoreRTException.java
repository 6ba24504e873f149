/* Stand-in for com.privavik.eclipse.core.PrivavikCoreRTException of the maker's core plug-in (not served by any registry): written from its callers. */
package com.privavik.eclipse.core;

/**
 * Unchecked exception of the core plug-in; the licence check throws it when it refuses.
 */
public class PrivavikCoreRTException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PrivavikCoreRTException(String message) {
		super(message);
	}
}
