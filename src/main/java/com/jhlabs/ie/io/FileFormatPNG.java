/*
 * Reads PNG files with Jimi and writes the document's composite image with Jimi's PNG encoder,
 * keeping the alpha channel. Files are recognised by the standard eight-byte PNG signature.
 */
package com.jhlabs.ie.io;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImageEnumeration;
import com.sun.jimi.core.encoder.png.PNGEncoder;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileFormatPNG extends FileFormat {

	public FileFormatPNG() {
		super("PNG", "image/png", ".png", "PNGf");
	}

/**
 * Indicate whether this FileFormat can read supplied file.
 */
	public boolean canRead(byte[] bytes) {
		// Java bytes are signed, so the first byte is masked before comparing with 0x89; the rest
		// are below 0x80 and compare directly.
		if ((bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' && bytes[4] == 0x0d
				&& bytes[5] == 0x0a && bytes[6] == 0x1a && bytes[7] == 0x0a) {
			return true;
		}
		return false;
	}

	public boolean shouldOpenFile() {
		return false;
	}

/**
 * Read image with read decoder.
 */
	public ImageProducer readImage(File file, InputStream in) throws IOException {
		return Jimi.getImageProducer(file.getPath());
	}

/**
 * Write image using PNG encoder.
 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		try {
			PNGEncoder enc = new PNGEncoder();
			enc.setAlpha(Boolean.TRUE);
			// The encoder takes an enumeration of images, so the single composite producer is
			// wrapped in one.
			enc.encodeImages(new JimiImageEnumeration(doc.getCompositeImage().getSource()), out);
			// The output stream is closed here once encoding ends.
			out.close();
		} catch (JimiException e) {
			throw new IOException(e + ": " + e.getMessage());
		}
	}

}
