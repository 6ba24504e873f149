/* Stand-in for the JH Labs support class com.jhlabs.image.ColormapTransferable (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries a colormap in a drag and drop or clipboard transfer inside this program.
 */
public class ColormapTransferable implements Transferable {

	/** The flavor of a Colormap object passed within the virtual machine. */
	public static final DataFlavor COLORMAP_FLAVOR;

	static {
		try {
			COLORMAP_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Colormap.class.getName(), "Colormap", Colormap.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private Colormap colormap;

	public ColormapTransferable(Colormap colormap) {
		this.colormap = colormap;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { COLORMAP_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return COLORMAP_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return colormap;
	}
}
