/* Stand-in for Acme.JPM.Encoders.GifEncoder of the ACME Labs Java library (not served by any registry): written from
   its callers; ImageIO's GIF writer does the writing. */
package Acme.JPM.Encoders;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Writes the producer's image as a GIF. Each opaque colour takes one palette entry and all pixels
 * less than half opaque share one transparent entry; an image needing more than 256 entries is
 * refused with an IOException.
 */
public class GifEncoder {

	private ImageProducer producer;
	private OutputStream out;

	public GifEncoder(ImageProducer producer, OutputStream out) {
		this.producer = producer;
		this.out = out;
	}

	/**
	 * Encodes the image to the stream. The stream is flushed, not closed.
	 */
	public void encode() throws IOException {
		PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			throw new IOException("interrupted while getting the image");
		}
		if ((grabber.getStatus() & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0)
			throw new IOException("cannot get the image");
		int width = grabber.getWidth();
		int height = grabber.getHeight();
		int[] pixels = (int[]) grabber.getPixels();

		HashMap indices = new HashMap();
		int[] palette = new int[256];
		int count = 0;
		int transparent = -1;
		byte[] indexed = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			boolean clear = (argb >>> 24) < 0x80;
			// -1 is no opaque colour, so it stands for the transparent entry
			Integer key = Integer.valueOf(clear ? -1 : argb & 0xffffff);
			Integer index = (Integer) indices.get(key);
			if (index == null) {
				if (count == 256)
					throw new IOException("too many colors for a GIF");
				if (clear)
					transparent = count;
				palette[count] = argb;
				index = Integer.valueOf(count++);
				indices.put(key, index);
			}
			indexed[i] = (byte) index.intValue();
		}

		int bits = 1;
		while ((1 << bits) < count)
			bits++;
		int size = 1 << bits;
		byte[] r = new byte[size];
		byte[] g = new byte[size];
		byte[] b = new byte[size];
		for (int i = 0; i < count; i++) {
			r[i] = (byte) (palette[i] >> 16);
			g[i] = (byte) (palette[i] >> 8);
			b[i] = (byte) palette[i];
		}
		IndexColorModel icm = new IndexColorModel(bits, size, r, g, b, transparent);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, icm);
		image.getRaster().setDataElements(0, 0, width, height, indexed);
		if (!ImageIO.write(image, "gif", out))
			throw new IOException("no GIF writer");
		out.flush();
	}

}
