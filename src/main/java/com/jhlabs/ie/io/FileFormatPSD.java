/*
 * Reads and writes Photoshop files through Jimi: detection checks the four-byte "8BPS" signature,
 * reading decodes from the file path, and writing encodes only the document's composite image.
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

public class FileFormatPSD extends FileFormat {

	public FileFormatPSD() {
		super("Photoshop", "image/psd", ".psd", null);
	}

/**
 * Indicate whether this FileFormat can read supplied file.
 */
	public boolean canRead(byte[] bytes) {
		// At least four bytes must be supplied, and all four must match.
		if (bytes[0] == '8' && bytes[1] == 'B' && bytes[2] == 'P' && bytes[3] == 'S')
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
 * Write image using psd encoder.
 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		try {
			Jimi.putImage("image/psd", doc.getCompositeImage().getSource(), out);
		} catch (JimiException e) {
			// Jimi failures are turned into IOException carrying their text.
			throw new IOException(e + ": " + e.getMessage());
		}
	}

}
