/*
 * Selection tool that builds a polygon in image coordinates and fills it into the view's selection
 * mask. The Meta key at press time picks the mode: freehand adds a vertex on every drag event and
 * finishes on release. Polygon mode adds one vertex per release and keeps the path across drags
 * until a release near the first click closes it. finishLassoo then replaces, adds to or subtracts
 * from the selection.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Composition;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class LassooTool extends SelectionTool {

	private Polygon path;
	/**
	 * View coordinates of the latest vertex, where the rubber-band line is anchored; firstX and
	 * firstY hold the first click for the closing test.
	 */
	private int freezeX, freezeY;
	private int firstX, firstY;
	private boolean polygonMode = true;

	public LassooTool() {
	}

	public boolean doStartDrag() {
		if (super.doStartDrag()) {
			// The mode is read only when the superclass accepts the press; the method returns true
			// either way.
			polygonMode = event.isMetaDown();
			if (path == null)
				path = new Polygon();
			if (polygonMode) {
				// Only the first press of a polygon adds a start vertex; later presses keep
				// building the same path.
				if (path.npoints == 0) {
					path.addPoint(view.XTox(currX), view.YToy(currY));
					freezeX = currX;
					freezeY = currY;
					firstX = currX;
					firstY = currY;
				}
			} else {
				// Freehand mode always starts a fresh path, discarding any unfinished polygon.
				path = new Polygon();
				path.addPoint(view.XTox(currX), view.YToy(currY));
				freezeX = currX;
				freezeY = currY;
			}
		}
		return true;
	}

	public void doDrag(boolean erase) {
		if (polygonMode) {
			graphics.drawLine(freezeX, freezeY, currX, currY);
		} else if (!erase) {
			graphics.drawLine(freezeX, freezeY, currX, currY);
			path.addPoint(view.XTox(currX), view.YToy(currY));
			freezeX = currX;
			freezeY = currY;
		}
	}

	public void doEndDrag() {
		if (polygonMode) {
			graphics.drawLine(freezeX, freezeY, currX, currY);
			// A release within 3 view pixels of the first click closes the polygon, once it has
			// more than the first vertex.
			if (path.npoints > 1 && Math.abs(currX - firstX) < 3 && Math.abs(currY - firstY) < 3)
				finishLassoo();
			else {
				if (path.npoints == 0) {
					firstX = currX;
					firstY = currY;
				}
				path.addPoint(view.XTox(currX), view.YToy(currY));
				freezeX = currX;
				freezeY = currY;
			}
		} else {
			finishLassoo();
		}
	}

	public void finishLassoo() {
		// Shift or Control keeps the current selection, so the polygon adds to or subtracts from
		// it.
		boolean newSelection = !(event.isShiftDown() || event.isControlDown());
		path.addPoint(view.XTox(currX), view.YToy(currY));
		Rectangle sbounds = path.getBounds();

		BufferedImage selectionImage = view.getSelection();
		Composition cmp = view.getComposition();
		Rectangle oldRect = cmp.getSelectedBounds();
		if (newSelection)
			cmp.selectNone();
		Graphics2D g = selectionImage.createGraphics();
		// Control clears the polygon's area from the mask; otherwise opaque black written with SRC
		// replaces the mask pixels under it.
		if (event.isControlDown())
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
		else {
			g.setColor(new Color(0xff000000));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fillPolygon(path);
		g.dispose();
		// For a new selection the refreshed area includes the old selection bounds, so its removal
		// is shown.
		if (newSelection && oldRect != null)
			sbounds = sbounds.union(oldRect);
		cmp.startUpdate();
		cmp.updateSelection(sbounds);
		cmp.endUpdate(false);
		// Clearing the path makes the next press start a new lasso.
		path = null;
	}

	public String getToolTipText() {
		return Messages.getString("LassooTool_Lassoo_Selection_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages
				.getString("LassooTool_Lassoo_Selection_Tool_Shift_key_adds_to_the_selection_Control_key_subtracts"); //$NON-NLS-1$
	}

}
