/*
 * Reads and writes BMP images through the Jimi library: files are recognised by their leading "BM"
 * bytes, decoded straight from the file path into an ImageProducer, and written by encoding the
 * document's composite image.
 */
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

public class FileFormatBMP extends FileFormat {

	public FileFormatBMP() {
		super("BMP", "image/bmp", ".bmp", null);
	}

/**
 * Indicate whether this FileFormat can read supplied file.
 */
	public boolean canRead(byte[] bytes) {
		// Only the first two bytes are examined, so the caller must supply at least two.
		if (bytes[0] == 'B' && bytes[1] == 'M')
			return true;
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
 * Write image using bmp encoder.
 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		try {
			Jimi.putImage("image/bmp", doc.getCompositeImage().getSource(), out);
		} catch (JimiException e) {
			// Jimi failures are rethrown as IOException carrying the exception's text, so callers
			// deal with one exception type.
			throw new IOException(e + ": " + e.getMessage());
		}
	}

}
