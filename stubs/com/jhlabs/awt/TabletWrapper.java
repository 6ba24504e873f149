/* Stand-in for the JH Labs support class com.jhlabs.awt.TabletWrapper (not served by any registry): written from its callers. */
package com.jhlabs.awt;

/**
 * Access to the pressure of a graphics tablet pen. The JDK has no tablet interface, so input
 * comes from the mouse, which always presses with full pressure.
 */
public class TabletWrapper {

	public TabletWrapper() {
	}

	/**
	 * Returns the pen pressure from 0 to 1.
	 */
	public float getPressure() {
		return 1.0f;
	}
}
