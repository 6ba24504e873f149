/* Stand-in for com.sun.jimi.core.options.JPGOptions of Sun's Jimi image library (not served by any registry): written from its callers. */
package com.sun.jimi.core.options;

/**
 * Options for the JPEG encoder: the quality, from 0 (smallest file) to 100 (best picture).
 */
public class JPGOptions {

	private int quality = 75;

	public JPGOptions() {
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getQuality() {
		return quality;
	}

}
