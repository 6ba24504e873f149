/* Part of the stand-in for Sun's Jimi image library (not served by any registry): a PCX encoder, as the ImageIO
   plug-in on the classpath reads PCX but does not write it. */
package com.sun.jimi.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes 24-bit PCX (version 5, three 8-bit planes, run-length encoded). Alpha is dropped.
 */
final class PCXEncoder {

	static final String MIME_TYPE = "image/pcx";

	private PCXEncoder() {
	}

	static void write(int[] pixels, int width, int height, OutputStream out) throws IOException {
		int bytesPerLine = (width + 1) & ~1;
		byte[] header = new byte[128];
		header[0] = 0x0a; // manufacturer
		header[1] = 5; // version
		header[2] = 1; // run-length encoding
		header[3] = 8; // bits per pixel per plane
		putShort(header, 8, width - 1); // xmax, after xmin = ymin = 0
		putShort(header, 10, height - 1); // ymax
		putShort(header, 12, 72); // dpi
		putShort(header, 14, 72);
		header[65] = 3; // planes
		putShort(header, 66, bytesPerLine);
		putShort(header, 68, 1); // colour palette
		out.write(header);

		byte[] plane = new byte[bytesPerLine];
		byte[] encoded = new byte[bytesPerLine * 2];
		for (int y = 0; y < height; y++) {
			// each row holds the red, the green and the blue plane, each encoded on its own
			for (int shift = 16; shift >= 0; shift -= 8) {
				for (int x = 0; x < width; x++)
					plane[x] = (byte) (pixels[y * width + x] >> shift);
				out.write(encoded, 0, encodeRuns(plane, encoded));
			}
		}
	}

	/**
	 * A run of up to 63 equal bytes is a count byte (0xc0 | n) followed by the value; a single byte
	 * below 0xc0 stands for itself.
	 */
	private static int encodeRuns(byte[] plane, byte[] encoded) {
		int n = 0;
		int i = 0;
		while (i < plane.length) {
			byte v = plane[i];
			int run = 1;
			while (i + run < plane.length && run < 63 && plane[i + run] == v)
				run++;
			if (run > 1 || (v & 0xc0) == 0xc0)
				encoded[n++] = (byte) (0xc0 | run);
			encoded[n++] = v;
			i += run;
		}
		return n;
	}

	private static void putShort(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
	}

}
