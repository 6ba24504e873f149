/* Stand-in for the JH Labs support class com.jhlabs.xml.XMLUtils (not served by any registry): written from its callers. */
package com.jhlabs.xml;

import org.xml.sax.AttributeList;

/**
 * Small helpers for reading and writing XML.
 */
public class XMLUtils {

	/**
	 * Returns the named attribute as a float, or the default when it is missing or not a number.
	 */
	public static float getFloatValue(AttributeList attributes, String name, float defaultValue) {
		String value = attributes.getValue(name);
		if (value != null) {
			try {
				return Float.parseFloat(value.trim());
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	/**
	 * Escapes the characters that may not appear as such in XML text or in an attribute value in
	 * either kind of quotes.
	 */
	public static String xmlEscape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
