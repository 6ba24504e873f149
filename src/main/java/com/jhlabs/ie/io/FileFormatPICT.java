package com.jhlabs.ie.io;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PICT support is delegated to Jimi. There is no canRead override, so nothing here detects PICT by
 * content.
 */
public class FileFormatPICT extends FileFormat {

	public FileFormatPICT() {
		super("Macintosh PICT", new String[] { "image/pict" }, new String[] { ".pict", ".pct" }, new String[] { "PICT" });
	}

/**
 * Returns whether or not to subsequently open file after saving it or importing it.
 * @return whether or not to subsequently open file after saving it or importing it.
 */
	public boolean shouldOpenFile() {
		return false;
	}

/**
 * Read PICT.
 */
	public ImageProducer readImage(File file, InputStream in) throws IOException {
		// Jimi decodes straight from the path, so the supplied stream is never read.
		return Jimi.getImageProducer(file.getPath());
	}

/**
 * Write image using PICT encoder.
 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		try {
			Jimi.putImage("image/pict", doc.getCompositeImage().getSource(), out);
		} catch (JimiException e) {
			// Jimi failures become IOException so callers deal with one exception type.
			throw new IOException(e + ": " + e.getMessage());
		}
	}

}
