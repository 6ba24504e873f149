/*
 * Transfers a Layer either as itself under LAYER_FLAVOR or as its image under the standard image
 * flavor, with the layer flavor listed first. A flavor it does not support yields null rather than
 * an exception.
 */
package com.jhlabs.ie;

import com.jhlabs.ie.layer.Layer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class LayerTransferable implements Transferable {

	public static final DataFlavor LAYER_FLAVOR;

	private Layer layer;

	static {
		// DataFlavor(Class, String) gives MIME type application/x-java-serialized-object with
		// Layer as its representation class.
		LAYER_FLAVOR = new DataFlavor(Layer.class, "Layer"); //$NON-NLS-1$
	}

	public LayerTransferable(Layer layer) {
		this.layer = layer;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { LAYER_FLAVOR, DataFlavor.imageFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return LAYER_FLAVOR.equals(flavor) || DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (LAYER_FLAVOR.equals(flavor)) {
			return layer;
		} else if (DataFlavor.imageFlavor.equals(flavor)) {
			return layer.getImage();
		}
		return null;
	}

}
