/* Stand-in for com.sun.jimi.core.encoder.png.PNGEncoder of Sun's Jimi image library (not served by any registry):
   written from its callers; the encoding is done by Jimi.putImage (ImageIO's PNG writer). */
package com.sun.jimi.core.encoder.png;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImageEnumeration;

import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.OutputStream;

/**
 * Writes PNG. With alpha set to false every pixel is written opaque; otherwise the alpha channel
 * is kept.
 */
public class PNGEncoder {

	private Boolean alpha;

	public PNGEncoder() {
	}

	public void setAlpha(Boolean alpha) {
		this.alpha = alpha;
	}

	/**
	 * A PNG file holds one image, so only the first of the enumeration is written.
	 */
	public void encodeImages(JimiImageEnumeration images, OutputStream out) throws JimiException {
		ImageProducer source = (ImageProducer) images.nextElement();
		if (Boolean.FALSE.equals(alpha))
			source = new FilteredImageSource(source, new OpaqueFilter());
		Jimi.putImage("image/png", source, out);
	}

	private static class OpaqueFilter extends RGBImageFilter {

		OpaqueFilter() {
			canFilterIndexColorModel = true;
		}

		public int filterRGB(int x, int y, int rgb) {
			return rgb | 0xff000000;
		}
	}

}
