/* Part of the stand-in for Sun's Jimi image library (not served by any registry): the Sun raster codec, which no
   ImageIO plug-in on the classpath provides. */
package com.sun.jimi.core;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads and writes Sun raster files: a header of eight big-endian ints (magic, width, height,
 * depth, data length, type, colour map type, colour map length), the colour map, then rows padded
 * to an even number of bytes.
 */
final class SunRaster {

	static final int MAGIC = 0x59a66a95;
	static final String MIME_TYPE = "image/cmu-raster";

	private static final int RT_OLD = 0;
	private static final int RT_STANDARD = 1;
	private static final int RT_BYTE_ENCODED = 2;
	private static final int RT_FORMAT_RGB = 3;

	private static final int RMT_NONE = 0;
	private static final int RMT_EQUAL_RGB = 1;

	private SunRaster() {
	}

	/**
	 * Reads the image that follows the magic number. Depths 1, 8, 24 and 32, plain or run-length
	 * encoded.
	 */
	static BufferedImage read(DataInputStream in) throws IOException {
		int width = in.readInt();
		int height = in.readInt();
		int depth = in.readInt();
		in.readInt(); // data length, 0 in old files
		int type = in.readInt();
		int mapType = in.readInt();
		int mapLength = in.readInt();
		if (type < RT_OLD || type > RT_FORMAT_RGB || (depth != 1 && depth != 8 && depth != 24 && depth != 32))
			throw new IOException("Unsupported Sun raster: type " + type + ", depth " + depth);

		// the colour map holds all the reds, then all the greens, then all the blues
		byte[] m = new byte[mapLength];
		in.readFully(m);
		int[] map = null;
		if (mapType == RMT_EQUAL_RGB && mapLength > 0) {
			int n = mapLength / 3;
			map = new int[n];
			for (int i = 0; i < n; i++)
				map[i] = 0xff000000 | ((m[i] & 0xff) << 16) | ((m[n + i] & 0xff) << 8) | (m[2 * n + i] & 0xff);
		}

		int lineBytes = ((width * depth + 15) / 16) * 2;
		byte[] data = new byte[lineBytes * height];
		if (type == RT_BYTE_ENCODED)
			decodeRuns(in, data);
		else
			in.readFully(data);

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			int p = y * lineBytes;
			for (int x = 0; x < width; x++) {
				int rgb;
				switch (depth) {
				case 1:
					// without a colour map, 1 bits are black
					int bit = (data[p + x / 8] >> (7 - x % 8)) & 1;
					if (map != null)
						rgb = map[bit];
					else
						rgb = bit == 0 ? 0xffffffff : 0xff000000;
					break;
				case 8:
					int v = data[p + x] & 0xff;
					if (map != null)
						rgb = map[v];
					else
						rgb = 0xff000000 | (v * 0x010101);
					break;
				default:
					// 24 bits: B G R (R G B for RT_FORMAT_RGB); 32 bits: a pad byte first
					int o = depth == 24 ? p + x * 3 : p + x * 4 + 1;
					int c0 = data[o] & 0xff;
					int c1 = data[o + 1] & 0xff;
					int c2 = data[o + 2] & 0xff;
					if (type == RT_FORMAT_RGB)
						rgb = 0xff000000 | (c0 << 16) | (c1 << 8) | c2;
					else
						rgb = 0xff000000 | (c2 << 16) | (c1 << 8) | c0;
					break;
				}
				row[x] = rgb;
			}
			image.setRGB(0, y, width, 1, row, 0, width);
		}
		return image;
	}

	/**
	 * Run-length decoding: 0x80 n v stands for n+1 bytes v, 0x80 0 for a single 0x80.
	 */
	private static void decodeRuns(DataInputStream in, byte[] data) throws IOException {
		int i = 0;
		while (i < data.length) {
			int b = in.readUnsignedByte();
			if (b != 0x80) {
				data[i++] = (byte) b;
			} else {
				int count = in.readUnsignedByte();
				if (count == 0) {
					data[i++] = (byte) 0x80;
				} else {
					byte v = (byte) in.readUnsignedByte();
					for (int k = 0; k <= count && i < data.length; k++)
						data[i++] = v;
				}
			}
		}
	}

	/**
	 * Writes a 24-bit standard (uncompressed, B G R) Sun raster. Alpha is dropped.
	 */
	static void write(int[] pixels, int width, int height, OutputStream out) throws IOException {
		int lineBytes = (width * 3 + 1) & ~1;
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(MAGIC);
		d.writeInt(width);
		d.writeInt(height);
		d.writeInt(24);
		d.writeInt(lineBytes * height);
		d.writeInt(RT_STANDARD);
		d.writeInt(RMT_NONE);
		d.writeInt(0);
		byte[] line = new byte[lineBytes];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = pixels[y * width + x];
				line[x * 3] = (byte) rgb;
				line[x * 3 + 1] = (byte) (rgb >> 8);
				line[x * 3 + 2] = (byte) (rgb >> 16);
			}
			d.write(line);
		}
		d.flush();
	}

}
