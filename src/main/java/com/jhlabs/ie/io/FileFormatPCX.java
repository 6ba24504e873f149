/*
 * Reads and writes PCX images with the Jimi library, recognising files by their first byte and
 * encoding the document's composite image on save.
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

public class FileFormatPCX extends FileFormat {

	public FileFormatPCX() {
		super("PCX", "image/pcx", ".pcx", null);
	}

/**
 * Indicate whether this FileFormat can read supplied file.
 */
	public boolean canRead(byte[] bytes) {
		// Only the first byte is tested, so any file that happens to begin with 0xa also matches.
		if (bytes[0] == 0xa)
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
 * Write image using pcx encoder.
 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		try {
			Jimi.putImage("image/pcx", doc.getCompositeImage().getSource(), out);
		} catch (JimiException e) {
			// Jimi failures surface as IOException carrying the original exception's text.
			throw new IOException(e + ": " + e.getMessage());
		}
	}

}
