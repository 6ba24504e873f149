/* Stand-in for com.sun.jimi.core.JimiException of Sun's Jimi image library (not served by any registry): written from its callers. */
package com.sun.jimi.core;

/**
 * Reports an image that could not be encoded or a format that has no encoder.
 */
public class JimiException extends Exception {

	public JimiException(String message) {
		super(message);
	}

	public JimiException(String message, Throwable cause) {
		super(message, cause);
	}

}
