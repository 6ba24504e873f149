/* Stand-in for the JH Labs support class com.jhlabs.image.ImageMemento (not served by any registry): written from its callers. */
package com.jhlabs.image;

import com.jhlabs.util.Memento;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Keeps the pixels of a rectangle of an image. restore swaps the kept pixels with the image's
 * current ones, so a second restore brings the changes back (undo, then redo).
 */
public class ImageMemento implements Memento {

	private BufferedImage image;
	private Rectangle bounds;
	private Object pixels;

	public ImageMemento(BufferedImage image, int x, int y, int width, int height) {
		this.image = image;
		bounds = new Rectangle(x, y, width, height).intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		if (!bounds.isEmpty())
			pixels = image.getRaster().getDataElements(bounds.x, bounds.y, bounds.width, bounds.height, null);
	}

	public void restore() {
		if (pixels == null)
			return;
		Object current = image.getRaster().getDataElements(bounds.x, bounds.y, bounds.width, bounds.height, null);
		image.getRaster().setDataElements(bounds.x, bounds.y, bounds.width, bounds.height, pixels);
		pixels = current;
	}
}
