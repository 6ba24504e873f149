/*
 * Actions implementing this get a check-box menu item from ActionHandler.addMenuItem.
 */
package com.jhlabs.app;

public interface Checkable
{
	public boolean isChecked();
}
