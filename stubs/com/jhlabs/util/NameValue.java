/* Stand-in for the JH Labs support class com.jhlabs.util.NameValue (not served by any registry): written from its callers. */
package com.jhlabs.util;

/**
 * A value paired with its name.
 */
public class NameValue {

	private String name;
	private Object value;

	public NameValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
