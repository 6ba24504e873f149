/*
 * Offers one BufferedImage on the clipboard under the standard image flavor. Any other flavor
 * throws UnsupportedFlavorException, and losing ownership does nothing.
 */
package com.jhlabs.ie;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class ImageSelection implements Transferable, ClipboardOwner  {
  
	public static DataFlavor imageFlavor;

	private DataFlavor flavors[] = {
			DataFlavor.imageFlavor
	};
	
	private BufferedImage data;
	
	static {
		// Flavor whose representation class is BufferedImage, with the readable name "Image".
		imageFlavor = new DataFlavor(BufferedImage.class, "Image"); //$NON-NLS-1$
	}

	public ImageSelection(BufferedImage data) {
		this.data = data;
	}

	public synchronized DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(DataFlavor.imageFlavor);
	}

	public synchronized Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// Returns the same image object passed to the constructor, not a copy.
		if (flavor.equals(DataFlavor.imageFlavor))
			return data;
		throw new UnsupportedFlavorException(flavor);
	}

	public void lostOwnership(Clipboard clip, Transferable tr) {
	}

}
