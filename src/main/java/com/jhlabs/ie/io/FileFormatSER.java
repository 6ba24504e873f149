/*
 * Stores the composite image as a serialized Swing ImageIcon and reads such files back. Reading
 * limits deserialization to the classes an ImageIcon needs and returns the icon image's producer.
 */
package com.jhlabs.ie.io;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;

import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

import javax.swing.ImageIcon;

public class FileFormatSER extends FileFormat {

	public FileFormatSER() {
		super("Swing ImageIcon", "image/x-serialized-object", ".ser", "JAVA");
	}

/**
 * Read image with read decoder.
 */
	public ImageProducer readImage(File file, InputStream in) throws IOException {
		// read icon
		try {
			ObjectInputStream oin = new ObjectInputStream(in) {
				// Only ImageIcon, its accessibility inner class, int arrays (JVM name "[I") and
				// String may be resolved; any other class stops reading with
				// InvalidClassException.
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(ImageIcon.class.getName())
							&& !name.equals(ImageIcon.class.getName() + "$AccessibleImageIcon")
							&& !name.equals("[I")
							&& !name.equals(String.class.getName()))
						throw new InvalidClassException(name, "Unexpected class in serialized icon");
					return super.resolveClass(desc);
				}
			};
			ImageIcon icon = (ImageIcon)oin.readObject();
			oin.close();
			return icon.getImage().getSource();
		} catch (Exception e) {
			throw new IOException(Messages.getString("FileFormatSER_Can_not_read_this_serialized_object_as_an_icon"));
		}
	}

/**
 * Write image as a serialized ImageIcon.
 */
	public void writeImage(File file, OutputStream out, CompositionDocument doc) throws IOException {
		// The composite is turned into an AWT Image so ImageIcon can wrap it; ImageIcon then
		// serializes its pixels as an int array, which the reader allows.
		ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(doc.getComposition().getCompositeImage().getSource()));
		ObjectOutputStream oout = new ObjectOutputStream(out);
		oout.writeObject(icon);
		oout.close();
	}

}
