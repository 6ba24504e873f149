/*
 * Describes one image file format (a name plus MIME types, extensions and Mac file types) and
 * holds default read and write hooks. Subclasses override these hooks. By default canRead matches
 * a file extension, the header check says no, and the producer-based readImage returns null, so
 * nothing is read until a subclass supplies it. When a producer is returned, the image becomes a
 * new Composition that takes over the old one's listeners and replaces the document's composition.
 * getSaveFilename swaps a name's extension for the format's first one.
 */
package com.jhlabs.ie;

import com.jhlabs.image.ImageUtils;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class FileFormat {
	
	protected String name;
	protected String[] mimeTypes;
	protected String[] fileExtensions;
	protected String[] macFileTypes;
	
	/**
	 * Wraps each single value in a one-element array, so the arrays are never null here, though an
	 * element may be.
	 */
	public FileFormat(String name, String mimeType, String fileExtension, String macFileType)  {
		initialize(name, new String[] {mimeType}, new String[] {fileExtension}, new String[] {macFileType});
	}
	
	public FileFormat(String name, String[] mimeTypes, String[] fileExtensions, String[] macFileTypes)  {
		initialize(name, mimeTypes, fileExtensions, macFileTypes);
	}

	/**
	 * The arrays are stored by reference and the getters return them as is, so a caller's change
	 * to them shows through.
	 */
	public void initialize(String name, String[] mimeTypes, String[] fileExtensions, String[] macFileTypes) {
		this.name = name;
		this.mimeTypes = mimeTypes;
		this.fileExtensions = fileExtensions;
		this.macFileTypes = macFileTypes;
	}

	public void dispose() { }
	
	public String getName() {
		return name;
	}
	
	public String[] getMimeTypes() {
		return mimeTypes;
	}
	
	public String[] getFileExtensions() {
		return fileExtensions;
	}
	
	/**
	 * null means the format has no sub-formats.
	 */
	public Enumeration getSubFileFormats() {
		return null;
	}
	
	/**
	 * Exact, case-sensitive match with String.equals; a null extension list gives false.
	 */
	public boolean canRead(String fileExtension) {
		if (fileExtensions != null) {
			for (int i = 0; i < fileExtensions.length; i++) {
				if (fileExtension.equals(fileExtensions[i]))
					return true;
			}
			return false;
		}
		return false;
	}
	
	public boolean canRead(byte[] header) {
		return false;
	}
	
	public boolean canWrite() {
		return true;
	}
	
	public boolean shouldOpenFile() {
		return true;
	}
	
	/**
	 * Returns true only when a producer came back and the document now holds the new composition.
	 * The old composition's listeners are passed over so they keep hearing about the document's
	 * content.
	 */
	public boolean readImage(File file, InputStream inputStream, CompositionDocument document) throws IOException {
		ImageProducer imageProducer = readImage(file, inputStream);
		if (imageProducer != null) {
			Composition oldComposition = document.getComposition();
			BufferedImage image = ImageUtils.cloneImage(ImageUtils.createImage(imageProducer));
			Composition composition = new Composition(image);
			if (composition != null) {
				composition.setCompositionListeners(oldComposition.getCompositionListeners());
			}
			document.setComposition(composition);
			return true;
		}
		return false;
	}
	
	public ImageProducer readImage(File file, InputStream inputStream) throws IOException {
		return null;
	}
	
	public void writeImage(File file, OutputStream outputStream, CompositionDocument document) throws IOException {
	}
	
	public boolean showOptionsDialog(Frame frame, CompositionDocument document) {
		return true;
	}
	
	/**
	 * Strips text from the last dot and appends the first extension as stored, so extensions need
	 * their own leading dot: "photo.old.png" with ".jpg" gives "photo.old.jpg", and "photo" with
	 * ".jpg" gives "photo.jpg".
	 */
	public String getSaveFilename(String filename) {
		int extPos = filename.lastIndexOf('.');
		if (extPos != -1) {
			filename = filename.substring(0, extPos);
		}
		if (fileExtensions != null && fileExtensions[0] != null) {
			filename += fileExtensions[0];
		}
		return filename;
	}
	
	public String toString() {
		return name;
	}

}
