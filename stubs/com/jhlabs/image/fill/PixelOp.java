/* Stand-in for the JH Labs support interface com.jhlabs.image.fill.PixelOp (not served by any registry): written from its callers. */
package com.jhlabs.image.fill;

/**
 * Does something to one pixel; a seed fill applies it to every pixel it fills.
 */
public interface PixelOp {

	public void apply(int x, int y);
}
