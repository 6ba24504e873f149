/*
 * Saves and loads a layered composition as a zip archive: one PNG entry per layer, named
 * layer1.png, layer2.png and so on, followed by index.xml holding the canvas size and each layer's
 * name, flags, mode and opacity. Reading walks the entries in order and decodes each non-index
 * entry into a table keyed by entry name; IEDocumentHandler then builds the composition from the
 * XML, fetching each layer's pixels from that table by id. The new composition takes over the old
 * one's listeners before it replaces it.
 */
package com.jhlabs.ie.io;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.ImageUtils;
import com.jhlabs.xml.XMLParser;
import com.jhlabs.xml.XMLUtils;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileFormatIE extends FileFormat {

	public FileFormatIE() {
		super(Messages.getString("FileFormatIE_name"), new String[0], new String[] { ".ie" }, //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "IE" }); //$NON-NLS-1$
	}

	/**
	 * Indicate whether this FileFormat can read supplied file.
	 */
	public boolean canRead(byte[] bytes) {
		// Every zip archive starts with "PK", so any zip file passes this check, not only .ie
		// files.
		if (bytes[0] == 'P' && bytes[1] == 'K')
			return true;
		return false;
	}

	public boolean canWrite() {
		return true;
	}

	public class IEDocumentHandler extends HandlerBase {
		/**
		 * Entry name to decoded layer image, filled by readImage before index.xml is parsed.
		 */
		private Hashtable index;

		private Composition composition;

		public IEDocumentHandler(Hashtable index) {
			this.index = index;
		}

		public void startElement(String name, AttributeList attributes) throws SAXException {
			if (name.equals("composition")) { //$NON-NLS-1$
				// A missing or non-numeric width or height makes parseInt throw
				// NumberFormatException rather than SAXException.
				int width = Integer.parseInt(attributes.getValue("width")); //$NON-NLS-1$
				int height = Integer.parseInt(attributes.getValue("height")); //$NON-NLS-1$
				composition = new Composition(width, height);
			} else if (name.equals("layer")) { //$NON-NLS-1$
				String id = attributes.getValue("id"); //$NON-NLS-1$
				String lname = attributes.getValue("name"); //$NON-NLS-1$
				int mode = Integer.parseInt(attributes.getValue("mode")); //$NON-NLS-1$
				// Opacity is stored as a fraction and scaled back to 0..255 with a truncating
				// cast, so 0.5 becomes 127.
				int opacity = (int) (255 * Float.parseFloat(attributes.getValue("opacity"))); //$NON-NLS-1$
				boolean locked = Boolean.valueOf(attributes.getValue("locked")).booleanValue(); //$NON-NLS-1$
				boolean visible = Boolean.valueOf(attributes.getValue("visible")).booleanValue(); //$NON-NLS-1$

				// Layer images must come earlier in the zip than index.xml, as writeImage
				// arranges, or this lookup finds nothing for the id.
				BufferedImage layerImage = (BufferedImage) index.get(id);
				ImageLayer layer = new ImageLayer(lname, layerImage);
				layer.setLocked(locked);
				layer.setVisible(visible);
				layer.setOperation(mode);
				layer.setOpacity(opacity);
				composition.addLayer(layer);
			}
		}

		public void endElement(String name) throws SAXException {
		}

		public Composition getComposition() {
			return composition;
		}
	}

	/**
	 * Read image with read decoder.
	 */
	public boolean readImage(File file, InputStream in, CompositionDocument doc) throws IOException {
		Composition composition = null;
		ZipInputStream zipin = new ZipInputStream(new BufferedInputStream(in));
		ZipEntry ze = zipin.getNextEntry();
		Hashtable index = new Hashtable();
		while (ze != null) {
			String entryName = ze.getName();
			if (ze.getName().equals("index.xml")) { //$NON-NLS-1$
				IEDocumentHandler handler = new IEDocumentHandler(index);
				try {
					XMLParser parser = new XMLParser(false);
					parser.setDocumentHandler(handler);
					// The parser reads straight from the zip stream, which yields only the current
					// entry's bytes.
					parser.parse(new InputSource(zipin));
					composition = handler.getComposition();
				} catch (SAXException e) {
					throw new IOException(MessageFormat.format(Messages.getString("FileFormatIE_Can_not_read_image"), //$NON-NLS-1$
							new Object[] { e.getMessage() }));
				}
			} else {
				BufferedImage image = ImageIO.read(zipin);
				// Every entry other than index.xml is taken to be an image and stored under its
				// entry name, the same string the XML uses as a layer id.
				index.put(entryName, ImageUtils.cloneImage(image));
			}
			zipin.closeEntry();
			ze = zipin.getNextEntry();
		}
		zipin.close();

		Composition oldComposition = doc.getComposition();
		// If no index.xml was found, composition stays null, no listeners are copied and null is
		// installed.
		if (composition != null)
			composition.setCompositionListeners(oldComposition.getCompositionListeners());
		doc.setComposition(composition);
		return true;
	}

	/**
	 * Write out as a zip of PNG layer images plus an XML index.
	 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		Composition composition = doc.getComposition();
		ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(out));
		long time = new Date().getTime();
		// STORED entries need their size and CRC set before putNextEntry, which is why each entry
		// is first rendered into a byte array.
		zout.setMethod(ZipOutputStream.STORED);
		int i = 0;

		Enumeration layerEnum = composition.getLayerEnumeration();
		while (layerEnum.hasMoreElements()) {
			Layer layer = (Layer) layerEnum.nextElement();
			i++;
			// Numbering starts at 1, so the first layer is written as layer1.png.
			ZipEntry ze = new ZipEntry("layer" + i + ".png"); //$NON-NLS-1$ //$NON-NLS-2$

			ByteArrayOutputStream byteout = new ByteArrayOutputStream();
			ImageIO.write(layer.getImage(), "png", byteout); //$NON-NLS-1$
			byte[] bytes = byteout.toByteArray();
			ze.setSize(bytes.length);
			CRC32 crc = new CRC32();
			crc.update(bytes);
			ze.setCrc(crc.getValue());
			ze.setTime(time);
			zout.putNextEntry(ze);
			zout.write(bytes);
			zout.closeEntry();
		}

		ZipEntry ze = new ZipEntry("index.xml"); //$NON-NLS-1$
		ze.setTime(time);

		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(byteout);
		ps.println("<composition version='1.0' width='" + composition.getWidth() + "' height='" //$NON-NLS-1$ //$NON-NLS-2$
				+ composition.getHeight() + "'>"); //$NON-NLS-1$
		// The second pass restarts the count and enumerates the layers again, so each id names the
		// PNG written for that layer, provided both passes see the same order.
		i = 0;
		layerEnum = composition.getLayerEnumeration();
		while (layerEnum.hasMoreElements()) {
			Layer layer = (Layer) layerEnum.nextElement();
			i++;
			// The name is XML-escaped because it sits inside a single-quoted attribute; opacity is
			// written as a fraction, so 255 becomes 1.0.
			ps.println(" <layer id='" + ("layer" + i + ".png") + "' name='" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ XMLUtils.xmlEscape(layer.getName()) + "' locked='" + layer.isLocked() + "' visible='" //$NON-NLS-1$ //$NON-NLS-2$
					+ layer.isVisible() + "' mode='" + layer.getOperation() + "' opacity='" //$NON-NLS-1$ //$NON-NLS-2$
					+ (layer.getOpacity() / 255f) + "'>"); //$NON-NLS-1$
			ps.println(" </layer>"); //$NON-NLS-1$
		}
		ps.println("</composition>"); //$NON-NLS-1$
		ps.close();
		byte[] bytes = byteout.toByteArray();
		ze.setSize(bytes.length);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		ze.setCrc(crc.getValue());
		ze.setTime(time);
		zout.putNextEntry(ze);
		zout.write(bytes);
		zout.closeEntry();
		zout.close();
	}

}
