package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Draws single pixels along the drag, with no gaps between pointer positions. Each pixel is
 * changed by applyBrush, which subclasses override to do something other than paint. Pixels
 * outside the image, and outside the selection when there is one, are left alone. A stroke is
 * undone as one step.
 */
public class PencilTool extends ImageTool {

	private DrawingTask task;
	private BufferedImage selection;
	private int color;
	private int lastPixelX, lastPixelY;

	public PencilTool() {
	}

	public boolean doStartDrag() {
		Composition composition = view.getComposition();
		task = new DrawingTask(composition);
		view.doTask(task);
		// Null means no selection, and every pixel in the image may be drawn.
		selection = composition.getSelectedBounds() != null ? view.getSelection() : null;
		// Taken once from the starting event and used for the whole stroke.
		color = view.getPaintColor(event);
		lastPixelX = view.XTox(currX);
		lastPixelY = view.YToy(currY);
		composition.startUpdate();
		plot(lastPixelX, lastPixelY);
		composition.endUpdate();
		return true;
	}

	public void doDrag(boolean erase) {
		// With erase set, nothing is drawn and the last pixel stays where it was.
		if (!erase) {
			int x = view.XTox(currX);
			int y = view.YToy(currY);
			Composition composition = view.getComposition();
			composition.startUpdate();
			drawLine(lastPixelX, lastPixelY, x, y);
			composition.endUpdate();
			lastPixelX = x;
			lastPixelY = y;
		}
	}

	public void doEndDrag() {
		task = null;
		selection = null;
	}

	/**
	 * Plots every pixel from (x0, y0) to (x1, y1) except the first, which the previous segment
	 * has already plotted, so no pixel is changed twice at a join.
	 */
	private void drawLine(int x0, int y0, int x1, int y1) {
		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1;
		int sy = y0 < y1 ? 1 : -1;
		// Bresenham error term. From 0,0 to 3,1 it plots 1,0, then 2,1, then 3,1; a step in both x
		// and y is a diagonal move. Equal end points plot nothing.
		int err = dx - dy;
		int x = x0;
		int y = y0;
		while (x != x1 || y != y1) {
			int e2 = 2 * err;
			if (e2 > -dy) {
				err -= dy;
				x += sx;
			}
			if (e2 < dx) {
				err += dx;
				y += sy;
			}
			plot(x, y);
		}
	}

	private void plot(int x, int y) {
		BufferedImage image = view.getActiveImage();
		// Bounds are tested first, so the selection mask is never read outside the image.
		if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight())
			return;
		// Any non-zero alpha in the mask counts as selected.
		if (selection != null && (selection.getRGB(x, y) & 0xff000000) == 0)
			return;
		task.touchRectangle(x, y, 1, 1);
		applyBrush(x, y);
		view.getComposition().update(new Rectangle(x, y, 1, 1));
	}

	/**
	 * Paints one pixel with the paint colour. x and y lie inside the active image.
	 */
	public void applyBrush(int x, int y) {
		view.getActiveImage().setRGB(x, y, color);
	}

	public String getToolTipText() {
		return Messages.getString("PencilTool_Pencil_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("PencilTool_Pencil_Tool_Control_key_paints_with_the_background_color"); //$NON-NLS-1$
	}

}
