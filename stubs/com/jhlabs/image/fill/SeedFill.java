/* Stand-in for the JH Labs support class com.jhlabs.image.fill.SeedFill (not served by any registry): written from its callers. */
package com.jhlabs.image.fill;

import java.awt.Rectangle;

/**
 * Scanline flood fill of the 4-connected region around a seed pixel. A pixel belongs to the
 * region when the compare op accepts it; each one is handed to the pixel op once. The compare op
 * must refuse pixels already filled, which is what ends the fill.
 */
public class SeedFill {

	public SeedFill() {
	}

	/**
	 * Fills from (x, y) in a width by height area and returns the bounds of the filled pixels, or
	 * null when the seed itself is not accepted.
	 */
	public Rectangle fill(int width, int height, int x, int y, PixelCompareOp compare, PixelOp op) {
		if (x < 0 || y < 0 || x >= width || y >= height || !compare.thisPixel(x, y))
			return null;
		int minX = x, maxX = x, minY = y, maxY = y;
		// Each stack entry is a seed pixel packed as two ints.
		int[] stack = new int[64];
		int sp = 0;
		stack[sp++] = x;
		stack[sp++] = y;
		while (sp > 0) {
			int sy = stack[--sp];
			int sx = stack[--sp];
			if (!compare.thisPixel(sx, sy))
				continue;
			// Extend the span left and right from the seed.
			int left = sx;
			while (left > 0 && compare.thisPixel(left - 1, sy))
				left--;
			int right = sx;
			while (right < width - 1 && compare.thisPixel(right + 1, sy))
				right++;
			for (int i = left; i <= right; i++)
				op.apply(i, sy);
			minX = Math.min(minX, left);
			maxX = Math.max(maxX, right);
			minY = Math.min(minY, sy);
			maxY = Math.max(maxY, sy);
			// Push one seed for each run of fillable pixels in the rows above and below.
			for (int ny = sy - 1; ny <= sy + 1; ny += 2) {
				if (ny < 0 || ny >= height)
					continue;
				boolean inRun = false;
				for (int i = left; i <= right; i++) {
					if (compare.thisPixel(i, ny)) {
						if (!inRun) {
							if (sp + 2 > stack.length) {
								int[] bigger = new int[stack.length * 2];
								System.arraycopy(stack, 0, bigger, 0, sp);
								stack = bigger;
							}
							stack[sp++] = i;
							stack[sp++] = ny;
							inRun = true;
						}
					} else
						inRun = false;
				}
			}
		}
		return new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}
}
