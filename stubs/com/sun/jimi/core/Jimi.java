/* Stand-in for com.sun.jimi.core.Jimi of Sun's Jimi image library (not served by any registry): written from its callers.
   Decoding and encoding are handed on to javax.imageio (with the TwelveMonkeys plug-ins for TGA, PCX, PICT and PSD);
   only what no served codec covers is done here: Sun raster (SunRaster) and writing PCX (PCXEncoder). */
package com.sun.jimi.core;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Static entry points: read an image file into an ImageProducer, and write an ImageProducer in
 * the format named by a MIME type.
 */
public class Jimi {

	private Jimi() {
	}

	/**
	 * Returns the image in the named file. The decoder is chosen by the file's content, then by its
	 * extension. A file that cannot be decoded gives a producer that reports IMAGEERROR to its
	 * consumers.
	 */
	public static ImageProducer getImageProducer(String filename) {
		BufferedImage image;
		try {
			image = read(new File(filename));
		} catch (IOException e) {
			image = null;
		}
		if (image == null)
			return new ErrorProducer();
		return image.getSource();
	}

	/**
	 * Encodes the image in the format of the MIME type to the stream. The stream is flushed, not
	 * closed.
	 */
	public static void putImage(String mimeType, ImageProducer source, OutputStream out) throws JimiException {
		write(mimeType, source, out, -1);
	}

	/**
	 * Returns a writer for the MIME type, to which options can be given before it writes. A type
	 * without an encoder is reported when the writer writes.
	 */
	public static JimiWriter createTypedJimiWriter(String mimeType) {
		return new JimiWriter(mimeType);
	}

	static BufferedImage read(File file) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			if (file.length() >= 4 && in.readInt() == SunRaster.MAGIC)
				return SunRaster.read(in);
		} finally {
			in.close();
		}
		ImageInputStream iis = ImageIO.createImageInputStream(file);
		try {
			Iterator readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext()) {
				// some formats (Targa) have no signature to go by
				String name = file.getName();
				readers = ImageIO.getImageReadersBySuffix(name.substring(name.lastIndexOf('.') + 1));
			}
			if (!readers.hasNext())
				return null;
			ImageReader reader = (ImageReader) readers.next();
			try {
				reader.setInput(iis, true, true);
				return reader.read(0);
			} finally {
				reader.dispose();
			}
		} finally {
			iis.close();
		}
	}

	/**
	 * Encodes the image. A quality from 0 to 100 sets the compression quality of lossy formats;
	 * -1 leaves the encoder's default.
	 */
	static void write(String mimeType, ImageProducer source, OutputStream out, int quality) throws JimiException {
		PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(source), 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			throw new JimiException("Interrupted while getting the image");
		}
		if ((grabber.getStatus() & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0)
			throw new JimiException("Cannot get the image");
		int width = grabber.getWidth();
		int height = grabber.getHeight();
		int[] pixels = (int[]) grabber.getPixels();
		try {
			if (SunRaster.MIME_TYPE.equals(mimeType))
				SunRaster.write(pixels, width, height, out);
			else if (PCXEncoder.MIME_TYPE.equals(mimeType))
				PCXEncoder.write(pixels, width, height, out);
			else
				writeImageIO(mimeType, pixels, width, height, out, quality);
			out.flush();
		} catch (IOException e) {
			throw new JimiException(e.getMessage(), e);
		}
	}

	private static void writeImageIO(String mimeType, int[] pixels, int width, int height, OutputStream out, int quality) throws JimiException, IOException {
		ImageWriterSpi spi = findWriter(mimeType);
		if (spi == null)
			throw new JimiException("No encoder for " + mimeType);
		// the alpha channel is kept where there is one and the format can hold it
		boolean alpha = false;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] >>> 24) != 0xff) {
				alpha = true;
				break;
			}
		}
		int type = BufferedImage.TYPE_INT_RGB;
		if (alpha && spi.canEncodeImage(ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_ARGB)))
			type = BufferedImage.TYPE_INT_ARGB;
		BufferedImage image = new BufferedImage(width, height, type);
		image.setRGB(0, 0, width, height, pixels, 0, width);

		ImageWriter writer = spi.createWriterInstance();
		ImageWriteParam param = null;
		if (quality >= 0) {
			param = writer.getDefaultWriteParam();
			if (param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(quality / 100f);
			}
		}
		ImageOutputStream ios = new MemoryCacheImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			writer.dispose();
			ios.close();
		}
	}

	/**
	 * Finds the ImageIO writer for a MIME type, also by the part after the slash as format name
	 * ("image/psd" -> "psd").
	 */
	private static ImageWriterSpi findWriter(String mimeType) {
		String name = mimeType.substring(mimeType.indexOf('/') + 1);
		Iterator providers = IIORegistry.getDefaultInstance().getServiceProviders(ImageWriterSpi.class, true);
		while (providers.hasNext()) {
			ImageWriterSpi spi = (ImageWriterSpi) providers.next();
			if (contains(spi.getMIMETypes(), mimeType) || contains(spi.getFormatNames(), name))
				return spi;
		}
		return null;
	}

	private static boolean contains(String[] names, String name) {
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (name.equalsIgnoreCase(names[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Stands for an image that could not be decoded.
	 */
	private static class ErrorProducer implements ImageProducer {

		public void addConsumer(ImageConsumer ic) {
		}

		public boolean isConsumer(ImageConsumer ic) {
			return false;
		}

		public void removeConsumer(ImageConsumer ic) {
		}

		public void startProduction(ImageConsumer ic) {
			ic.imageComplete(ImageConsumer.IMAGEERROR);
		}

		public void requestTopDownLeftRightResend(ImageConsumer ic) {
		}
	}

}
