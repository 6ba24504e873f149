/* Stand-in for the JH Labs support class com.jhlabs.composite.MarchingAntsOp (not served by any registry): written from its callers. */
package com.jhlabs.composite;

import java.awt.image.BufferedImage;

/**
 * Turns a selection mask into its "marching ants" outline. A pixel is selected when its alpha is
 * at least half; selected pixels next to an unselected pixel or the image edge become the
 * outline, drawn in black and white diagonal dashes that move along with the phase. All other
 * pixels become transparent. Source and destination may be the same image.
 */
public class MarchingAntsOp {

	private static final int DASH = 4;

	private int phase;

	public MarchingAntsOp(int phase) {
		this.phase = phase;
	}

	public BufferedImage filter(BufferedImage src, BufferedImage dst) {
		int width = src.getWidth();
		int height = src.getHeight();
		if (dst == null)
			dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] pixels = src.getRGB(0, 0, width, height, null, 0, width);
		boolean[] selected = new boolean[width * height];
		for (int i = 0; i < pixels.length; i++)
			selected[i] = (pixels[i] >>> 24) >= 0x80;
		int p = Math.floorMod(phase, 2 * DASH);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int rgb = 0;
				if (selected[i]) {
					boolean edge = x == 0 || y == 0 || x == width - 1 || y == height - 1
							|| !selected[i - 1] || !selected[i + 1] || !selected[i - width] || !selected[i + width];
					if (edge)
						rgb = ((x + y + p) % (2 * DASH)) < DASH ? 0xff000000 : 0xffffffff;
				}
				pixels[i] = rgb;
			}
		}
		dst.setRGB(0, 0, width, height, pixels, 0, width);
		return dst;
	}
}
