package com.jhlabs.ie.io;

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

/**
 * Reads GIF and JPEG through the AWT toolkit. Writing does nothing.
 */
public class FileFormatJava extends FileFormat {

	public FileFormatJava() {
		super("Java", new String[] { "image/gif", "image/jpeg" }, //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { ".gif", ".jpeg", ".jpg" }, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Read image with read decoder.
	 */
	public ImageProducer readImage(File file, InputStream in) throws IOException {
		// create an image
		Component c = Application.getInstance().getFrame();
		// MediaTracker needs a Component, so a bare Panel stands in when the application has no
		// frame, as in the GIF and JPEG readers.
		if (c == null)
			c = new Panel();
		Image i = c.getToolkit().getImage(file.getPath());
		// wait until it's ready
		MediaTracker m = new MediaTracker(c);
		m.addImage(i, 0);
		try {
			// Blocks until the toolkit has finished loading. An interrupt is reported as
			// IOException.
			m.waitForID(0);
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage());
		}
		m.removeImage(i, 0);
		return i.getSource();
	}

	public boolean canWrite() {
		return false;
	}

	/**
	 * Writing is not supported; does nothing.
	 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
	}

}
