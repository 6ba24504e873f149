/* Stand-in for the JH Labs support interface com.jhlabs.image.fill.PixelCompareOp (not served by any registry): written from its callers. */
package com.jhlabs.image.fill;

/**
 * Tells a seed fill whether a pixel is to be filled. A pixel already filled must answer false.
 */
public interface PixelCompareOp {

	public boolean thisPixel(int x, int y);
}
