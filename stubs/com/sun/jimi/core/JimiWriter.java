/* Stand-in for com.sun.jimi.core.JimiWriter of Sun's Jimi image library (not served by any registry): written from its callers. */
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;

import java.awt.image.ImageProducer;
import java.io.OutputStream;

/**
 * Writes one image in the format it was created for (see Jimi.createTypedJimiWriter), with the
 * options given.
 */
public class JimiWriter {

	private String mimeType;
	private ImageProducer source;
	private JPGOptions options;

	JimiWriter(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSource(ImageProducer source) {
		this.source = source;
	}

	public void setOptions(JPGOptions options) {
		this.options = options;
	}

	/**
	 * Encodes the source image to the stream. The stream is flushed, not closed.
	 */
	public void putImage(OutputStream out) throws JimiException {
		Jimi.write(mimeType, source, out, options == null ? -1 : options.getQuality());
	}

}
