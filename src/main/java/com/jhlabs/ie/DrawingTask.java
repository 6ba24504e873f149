/*
 * Performs one undoable drawing step on a composition's active image. doTask(bounds) drops any
 * floating selection and saves the target area in a memento. It then has the subclass draw into a
 * scratch ARGB image, masks that with the selection and composites it onto the image, all between
 * startUpdate and endUpdate. undo restores the memento and the tile cache and reports both areas
 * as updated. redo does exactly what undo does.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Task;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.ImageMemento;
import com.jhlabs.image.TileCache;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class DrawingTask extends Task {
	
	/**
	 * Area captured by the last saveArea call; undo reports it as the region to refresh.
	 */
	protected Rectangle saveBounds;
	protected ImageMemento memento;
	protected Composition composition;
	protected TileCache tileCache;

	/**
	 * The tile cache exists only if there is an active layer; touchRectangle needs it, while undo
	 * checks it for null.
	 */
	public DrawingTask(Composition composition) {
		this.composition = composition;

		Layer layer = composition.getActiveLayer();
		if (layer != null)
			tileCache = new TileCache(layer.getImage());
	}
	
	public Composition getComposition() {
		return composition;
	}
	
	public void saveArea(Rectangle bounds) {
		saveArea(bounds, composition.getActiveImage());
	}

	/**
	 * Each call replaces the previous memento, so undo restores only the most recently saved area.
	 */
	public void saveArea(Rectangle bounds, BufferedImage image) {
		saveBounds = bounds;
		memento = new ImageMemento(image, bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	public void touchRectangle(int x, int y, int w, int h) {
		tileCache.touchRectangle(x, y, w, h);
	}
	
	public void touchRectangle(Rectangle r) {
		touchRectangle(r.x, r.y, r.width, r.height);
	}
	
	public TileCache getTileCache() {
		return tileCache;
	}

	public void doTask() { }
	
	/**
	 * Subclasses draw here in image coordinates; doTask passes a graphics already translated onto
	 * its scratch image.
	 */
	public void doDrawing(Graphics2D g2) { }
	
	public void doTask(Rectangle bounds) {
		composition.dropFloatingSelection();

		BufferedImage image = composition.getActiveImage();
		composition.startUpdate();
		saveArea(bounds);
		Graphics2D g2 = image.createGraphics();
		BufferedImage oldSelection = composition.getSelection();
		// Scratch image sized to the bounds, e.g. bounds (10,20,30,40) gives a 30x40 image, and
		// the translate below maps image point (10,20) to its origin.
		BufferedImage img = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g3 = img.createGraphics();
		g3.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g3.translate(-bounds.x, -bounds.y);
		doDrawing(g3);
		if (composition.getSelectedBounds() != null) {
			// Mask the drawing with the current selection
			g3.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN));
			g3.drawImage(oldSelection, null, 0, 0);
		}
		g3.dispose();
		// The masked result is laid over the active image at the bounds' origin with the default
		// source-over rule.
		g2.drawImage(img, null, bounds.x, bounds.y);
		g2.dispose();
		composition.update(bounds);
		composition.endUpdate();			
	}
	
	/**
	 * Restores the saved pixels and the tile cache, then reports the cache bounds and saveBounds
	 * as changed within one update bracket.
	 */
	public void undo() {
		composition.startUpdate();
		if (memento != null) {
			memento.restore();
		}
		if (tileCache != null) {
			tileCache.restore();
			composition.update(tileCache.getBounds());
		}
		composition.update(saveBounds);
		composition.endUpdate();
	}

	public void redo() {
		undo();
	}

	public String getPresentationName() {
		return Messages.getString("DrawingTask_Drawing"); //$NON-NLS-1$
	}

}
