/*
 * Reads GIF files through the AWT toolkit and writes the document's composite image with the Acme
 * GIF encoder. Reading blocks until the toolkit has fully loaded the file, then hands back the
 * image's producer.
 */
package com.jhlabs.ie.io;

import Acme.JPM.Encoders.GifEncoder;

import com.jhlabs.app.Application;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileFormatGIF extends FileFormat {

	public FileFormatGIF() {
		super("GIF", "image/gif", ".gif", "GIFf");
	}

/**
 * Read image with read decoder.
 */
	public ImageProducer readImage(File file, InputStream in) throws IOException {
		// create an image
		Component c = Application.getInstance().getFrame();
		// MediaTracker needs a Component, so a bare Panel is used when the application has no
		// frame.
		if (c == null)
			c = new Panel();
		Image i = c.getToolkit().getImage(file.getPath());
		// wait until it's ready
		MediaTracker m = new MediaTracker(c);
		m.addImage(i, 0);
		try {
			// Blocks until image ID 0 loads or fails; an interruption is reported as IOException.
			m.waitForID(0);
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage());
		}
		m.removeImage(i, 0);
		return i.getSource();
	}

/**
 * Write image using gif encoder.
 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		new GifEncoder(doc.getComposition().getCompositeImage().getSource(), out).encode();
	}

}
