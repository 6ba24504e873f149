/*
 * Reads JPEG files through the AWT toolkit and writes the document's composite image with Jimi's
 * JPEG writer at an adjustable quality. The quality field starts at 100 and is applied on every
 * write. It changes only when the options dialog returns true, and that dialog's slider panel is
 * seeded with the current value.
 */
package com.jhlabs.ie.io;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CustomizerDialog;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.swing.SliderFactory;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.image.ImageProducer;
import java.beans.Customizer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class FileFormatJPEG extends FileFormat {

	private int quality = 100;

	public FileFormatJPEG() {
		super("JPEG", new String[] { "image/jpeg" }, //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { ".jpeg", ".jpg", ".jpe", ".jfif", ".jfi", ".jif" }, //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "JPEG" }); //$NON-NLS-1$
	}

	/**
	 * Indicate whether this FileFormat can read supplied file.
	 */
	public boolean canRead(byte[] bytes) {
		// Byte sniffing never claims a file for this format.
		return false;
	}

	/**
	 * Read image with read decoder.
	 */
	public ImageProducer readImage(File file, InputStream in) throws IOException {
		// create an image
		Component c = Application.getInstance().getFrame();
		if (c == null)
			c = new Panel();
		Image i = c.getToolkit().getImage(file.getPath());
		// wait until it's ready
		MediaTracker m = new MediaTracker(c);
		m.addImage(i, 0);
		try {
			// Blocks until the image loads or fails; an interruption is reported as IOException.
			m.waitForID(0);
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage());
		}
		m.removeImage(i, 0);
		return i.getSource();
	}

	/**
	 * Write image using jpeg encoder.
	 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		try {
			JPGOptions options = new JPGOptions();
			// The value last confirmed in the options dialog, or 100 if none, goes straight into
			// the encoder options.
			options.setQuality(quality);
			JimiWriter writer = Jimi.createTypedJimiWriter("image/jpeg"); //$NON-NLS-1$
			writer.setSource(doc.getCompositeImage().getSource());
			writer.setOptions(options);
			writer.putImage(out);
		} catch (JimiException e) {
			// Jimi errors are rethrown as IOException carrying their text.
			throw new IOException(e + ": " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Show options dialog.
	 */
	public boolean showOptionsDialog(Frame parent, CompositionDocument doc) {
		JpegQualityPanel qp = new JpegQualityPanel(quality);
		CustomizerDialog cd = new CustomizerDialog(parent, Messages.getString("FileFormatJPEG_JPEG_Options"), qp); //$NON-NLS-1$
		// Only when showDialog returns true is the slider value copied into quality and true
		// returned; otherwise quality keeps its previous value.
		if (cd.showDialog()) {
			quality = qp.getQuality();
			return true;
		}
		return false;
	}

	/**
	 * Customizer panel with a single percentage slider; showOptionsDialog reads the chosen value
	 * back through getQuality.
	 */
	class JpegQualityPanel extends JPanel implements Customizer {

		private JSlider qualitySlider;

		public JpegQualityPanel(int quality) {
			JPanel qualityPanel = new JPanel();
			add(qualityPanel, BorderLayout.CENTER);
			qualityPanel.setLayout(new FlowLayout());
			qualityPanel.add(new JLabel(Messages.getString("FileFormatJPEG_Quality"), SwingConstants.RIGHT)); //$NON-NLS-1$
			// The slider has to exist before setQuality runs below, since that method writes to
			// it.
			qualityPanel.add(qualitySlider = SliderFactory.createPercentageSlider());
			setQuality(quality);
		}

		public void setQuality(int q) {
			qualitySlider.setValue(q);
		}

		public int getQuality() {
			return qualitySlider.getValue();
		}

		/**
		 * Required by Customizer; the panel is not bound to any bean, so this does nothing.
		 */
		public void setObject(Object object) {
		}
	}
}
