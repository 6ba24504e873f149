/* Stand-in for the JH Labs support interface com.jhlabs.util.Memento (not served by any registry): written from its callers. */
package com.jhlabs.util;

/**
 * A saved state of some object, put back with restore (used for undo).
 */
public interface Memento {

	public void restore();
}
