/* Stand-in for com.sun.jimi.core.JimiImageEnumeration of Sun's Jimi image library (not served by any registry): written from its callers. */
package com.sun.jimi.core;

import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The images an encoder is to write, in order. Here it holds a single image.
 */
public class JimiImageEnumeration implements Enumeration {

	private ImageProducer producer;

	public JimiImageEnumeration(ImageProducer producer) {
		this.producer = producer;
	}

	public boolean hasMoreElements() {
		return producer != null;
	}

	public Object nextElement() {
		if (producer == null)
			throw new NoSuchElementException();
		ImageProducer p = producer;
		producer = null;
		return p;
	}

}
