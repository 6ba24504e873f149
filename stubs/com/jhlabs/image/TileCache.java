/* Stand-in for the JH Labs support class com.jhlabs.image.TileCache (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saves an image tile by tile before it is painted on. Callers touch each rectangle they are
 * about to change; the first touch of a tile keeps a copy of its pixels. restore swaps the kept
 * tiles with the image's current pixels, so a second restore brings the changes back (undo, then
 * redo).
 */
public class TileCache {

	private static final int TILE_SIZE = 64;

	private BufferedImage image;
	private Map tiles = new LinkedHashMap();	// tile Rectangle -> its pixel data elements
	private Rectangle bounds;

	public TileCache(BufferedImage image) {
		this.image = image;
	}

	/**
	 * Keeps a copy of every tile the rectangle touches that is not kept yet.
	 */
	public void touchRectangle(int x, int y, int width, int height) {
		Rectangle r = new Rectangle(x, y, width, height).intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		if (r.isEmpty())
			return;
		int tx1 = r.x / TILE_SIZE;
		int ty1 = r.y / TILE_SIZE;
		int tx2 = (r.x + r.width - 1) / TILE_SIZE;
		int ty2 = (r.y + r.height - 1) / TILE_SIZE;
		for (int ty = ty1; ty <= ty2; ty++) {
			for (int tx = tx1; tx <= tx2; tx++) {
				Rectangle tile = new Rectangle(tx * TILE_SIZE, ty * TILE_SIZE, TILE_SIZE, TILE_SIZE).intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
				if (!tiles.containsKey(tile)) {
					tiles.put(tile, image.getRaster().getDataElements(tile.x, tile.y, tile.width, tile.height, null));
					bounds = bounds == null ? new Rectangle(tile) : bounds.union(tile);
				}
			}
		}
	}

	/**
	 * Swaps the kept tiles with the image's current pixels.
	 */
	public void restore() {
		Iterator it = tiles.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Rectangle tile = (Rectangle) entry.getKey();
			Object current = image.getRaster().getDataElements(tile.x, tile.y, tile.width, tile.height, null);
			image.getRaster().setDataElements(tile.x, tile.y, tile.width, tile.height, entry.getValue());
			entry.setValue(current);
		}
	}

	/**
	 * Returns the area covered by the kept tiles, or null when nothing was touched.
	 */
	public Rectangle getBounds() {
		return bounds == null ? null : new Rectangle(bounds);
	}

	/**
	 * Outlines the kept tiles, in image coordinates.
	 */
	public void paint(Graphics2D g) {
		g.setColor(Color.red);
		Iterator it = tiles.keySet().iterator();
		while (it.hasNext()) {
			Rectangle tile = (Rectangle) it.next();
			g.drawRect(tile.x, tile.y, tile.width - 1, tile.height - 1);
		}
	}
}
