package com.privavik.eclipse.imageeditor.quantize;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;

/**
 * Reduces an image to at most 256 colours with a self-organising (Kohonen) network of colours.
 * The neurons start on the grey diagonal of the RGB cube; sampled pixels pull the nearest neuron
 * and its neighbours in the network towards them, with a learning rate and a neighbourhood that
 * shrink as learning goes on. A frequency bias keeps rarely winning neurons in play, so the
 * palette spreads over all colours the image uses. The trained neurons are the palette and every
 * pixel takes the nearest palette colour.
 * <p>
 * Pixels that are mostly transparent (alpha below 128) become one fully transparent palette
 * entry; the others become opaque.
 */
public class NeuQuant {

	private static final int MAX_COLORS = 256;

	// primes used as sampling steps, so the samples spread over the whole image
	private static final int[] PRIMES = { 499, 491, 487, 503 };

	private static final int CYCLES = 100;

	// about one pixel in SAMPLE_FACTOR is learnt from
	private static final int SAMPLE_FACTOR = 10;

	private static final double ALPHA_DECAY = 1.0 / 30.0;

	private static final double RADIUS_DECAY = 1.0 / 30.0;

	// rate at which the win frequencies follow the wins
	private static final double BETA = 1.0 / 1024.0;

	// weight of a neuron's missing wins against the colour distance
	private static final double GAMMA = 1024.0;

	private final int width;

	private final int height;

	private final int[] pixels;

	private final boolean hasTransparency;

	// palette of the opaque colours, as r, g, b per entry
	private int[][] palette;

	public NeuQuant(BufferedImage image) {
		width = image.getWidth();
		height = image.getHeight();
		pixels = image.getRGB(0, 0, width, height, null, 0, width);

		int opaque = 0;
		for (int i = 0; i < pixels.length; i++) {
			if (isOpaque(pixels[i]))
				opaque++;
		}
		// True as soon as one pixel has alpha below 128.
		hasTransparency = opaque < pixels.length;

		// Only opaque pixels are learnt from, with their alpha dropped.
		int[] colors = new int[opaque];
		int k = 0;
		for (int i = 0; i < pixels.length; i++) {
			if (isOpaque(pixels[i]))
				colors[k++] = pixels[i] & 0xffffff;
		}

		// One entry is kept back for the transparent index: 255 learnt colours plus 1 make 256.
		int paletteSize = hasTransparency ? MAX_COLORS - 1 : MAX_COLORS;
		palette = learn(colors, paletteSize);
	}

	private static boolean isOpaque(int argb) {
		return (argb >>> 24) >= 128;
	}

	/**
	 * Trains a network of size neurons on the colours and returns the neurons as palette.
	 */
	private static int[][] learn(int[] colors, int size) {
		double[][] network = new double[size][3];
		double[] freq = new double[size];
		double[] bias = new double[size];
		for (int i = 0; i < size; i++) {
			// Spread evenly along the grey diagonal, e.g. size 256 puts neuron i at (i, i, i).
			double v = (i * 256.0) / size;
			network[i][0] = v;
			network[i][1] = v;
			network[i][2] = v;
			freq[i] = 1.0 / size;
		}

		int count = colors.length;
		int step = 1;
		// A prime that does not divide count shares no factor with it, so stepping by it modulo
		// count visits every colour before any repeats. If all four divide count, the step stays
		// 1.
		for (int i = 0; i < PRIMES.length; i++) {
			if (count % PRIMES[i] != 0) {
				step = PRIMES[i];
				break;
			}
		}
		// At least CYCLES samples per neuron, e.g. 25600 for 256 neurons even on a tiny image; a
		// 1000 x 1000 image gives 100000.
		int samples = Math.max(count / SAMPLE_FACTOR, size * CYCLES);
		int samplesPerCycle = Math.max(1, samples / CYCLES);

		double alpha = 1.0;
		// For 256 neurons the radius starts at 32.
		double radius = size / 8.0;
		int pos = 0;
		for (int s = 0; s < samples; s++) {
			int rgb = colors[pos];
			double r = (rgb >> 16) & 0xff;
			double g = (rgb >> 8) & 0xff;
			double b = rgb & 0xff;

			int winner = contest(network, freq, bias, r, g, b);
			move(network[winner], alpha, r, g, b);
			int rad = (int) radius;
			// Only neurons closer than rad move, with weight 1 - d*d; e.g. rad 4 moves the neuron
			// two away by 0.75 * alpha.
			if (rad > 1) {
				int lo = Math.max(0, winner - rad + 1);
				int hi = Math.min(size - 1, winner + rad - 1);
				for (int j = lo; j <= hi; j++) {
					if (j == winner)
						continue;
					double d = (double) (j - winner) / rad;
					move(network[j], alpha * (1.0 - d * d), r, g, b);
				}
			}

			pos = (pos + step) % count;
			if ((s + 1) % samplesPerCycle == 0) {
				// Decayed about CYCLES times: alpha falls to about (29/30)^100, roughly 0.034, and
				// a radius of 32 drops below 2 after about 82 cycles, after which only the winner
				// moves.
				alpha -= alpha * ALPHA_DECAY;
				radius -= radius * RADIUS_DECAY;
			}
		}

		int[][] result = new int[size][3];
		for (int i = 0; i < size; i++) {
			for (int c = 0; c < 3; c++) {
				// Rounded and clamped to 0..255 for the byte palette.
				result[i][c] = Math.max(0, Math.min(255, (int) Math.round(network[i][c])));
			}
		}
		return result;
	}

	/**
	 * Finds the neuron with the smallest colour distance less its bias, and updates the win
	 * frequencies and biases of all neurons.
	 */
	private static int contest(double[][] network, double[] freq, double[] bias, double r,
			double g, double b) {
		int size = network.length;
		int best = 0;
		double bestScore = Double.MAX_VALUE;
		for (int i = 0; i < size; i++) {
			double[] n = network[i];
			// Training uses this sum of absolute differences, while nearest() uses the squared
			// Euclidean distance.
			double dist = Math.abs(n[0] - r) + Math.abs(n[1] - g) + Math.abs(n[2] - b);
			double score = dist - bias[i];
			// Strict comparison, so ties go to the lowest index.
			if (score < bestScore) {
				bestScore = score;
				best = i;
			}
		}
		for (int i = 0; i < size; i++) {
			freq[i] += BETA * ((i == best ? 1.0 : 0.0) - freq[i]);
			// A neuron that wins less than its share 1/size gets a positive bias and so a lower
			// score; e.g. size 256 and freq 0 give bias 4.
			bias[i] = GAMMA * (1.0 / size - freq[i]);
		}
		return best;
	}

	private static void move(double[] neuron, double rate, double r, double g, double b) {
		neuron[0] += rate * (r - neuron[0]);
		neuron[1] += rate * (g - neuron[1]);
		neuron[2] += rate * (b - neuron[2]);
	}

	/**
	 * @return index of the palette colour nearest to rgb
	 */
	private int nearest(int rgb) {
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		int best = 0;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < palette.length; i++) {
			int dr = palette[i][0] - r;
			int dg = palette[i][1] - g;
			int db = palette[i][2] - b;
			int dist = dr * dr + dg * dg + db * db;
			if (dist < bestDist) {
				bestDist = dist;
				best = i;
			}
		}
		return best;
	}

	/**
	 * @return the image in at most 256 colours, with an indexed colour model
	 */
	public BufferedImage getBufferedImage() {
		int size = palette.length + (hasTransparency ? 1 : 0);
		byte[] reds = new byte[size];
		byte[] greens = new byte[size];
		byte[] blues = new byte[size];
		for (int i = 0; i < palette.length; i++) {
			// Values 128..255 wrap to negative bytes, which IndexColorModel reads as unsigned.
			reds[i] = (byte) palette[i][0];
			greens[i] = (byte) palette[i][1];
			blues[i] = (byte) palette[i][2];
		}
		// The transparent entry is the last one; -1 leaves the model without a transparent index.
		int transparentIndex = hasTransparency ? palette.length : -1;
		IndexColorModel model = new IndexColorModel(8, size, reds, greens, blues,
				transparentIndex);

		int[] indices = new int[pixels.length];
		// One nearest-colour search per distinct RGB value rather than one per pixel.
		Map cache = new HashMap();
		for (int i = 0; i < pixels.length; i++) {
			if (!isOpaque(pixels[i])) {
				// A non-opaque pixel means hasTransparency is set, so this is palette.length,
				// never -1.
				indices[i] = transparentIndex;
				continue;
			}
			Integer rgb = Integer.valueOf(pixels[i] & 0xffffff);
			Integer index = (Integer) cache.get(rgb);
			if (index == null) {
				index = Integer.valueOf(nearest(rgb.intValue()));
				cache.put(rgb, index);
			}
			indices[i] = index.intValue();
		}

		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
		WritableRaster raster = result.getRaster();
		raster.setSamples(0, 0, width, height, 0, indices);
		return result;
	}
}
