package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Composition;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Selects a rectangle dragged out on the image. Shift adds to the selection, Control subtracts
 * from it; otherwise the rectangle replaces the selection. A click without a drag selects
 * nothing.
 */
public class SelectAreaTool extends SelectionTool {

	public SelectAreaTool() {
	}

	/**
	 * Draws the rectangle in XOR mode, so drawing it again erases it.
	 */
	public void doDrag(boolean erase) {
		graphics.drawRect(Math.min(startX, currX), Math.min(startY, currY), Math.abs(currX - startX), Math.abs(currY - startY));
	}

	public void doEndDrag() {
		boolean newSelection = !(event.isShiftDown() || event.isControlDown());
		// Image coordinates, clipped to the composition.
		Composition cmp = view.getComposition();
		Rectangle r = getRectangle().intersection(cmp.getBounds());

		BufferedImage selectionImage = view.getSelection();
		Rectangle oldRect = cmp.getSelectedBounds();
		if (newSelection)
			cmp.selectNone();
		if (!r.isEmpty()) {
			Graphics2D g = selectionImage.createGraphics();
			// CLEAR erases the rectangle from the mask; otherwise opaque black is written into it.
			if (event.isControlDown())
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
			else {
				g.setColor(new Color(0xff000000));
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
			}
			g.fillRect(r.x, r.y, r.width, r.height);
			g.dispose();
		}
		// When replacing, the old area is refreshed too so the cleared selection disappears.
		Rectangle sbounds = r;
		if (newSelection && oldRect != null)
			sbounds = sbounds.union(oldRect);
		cmp.startUpdate();
		cmp.updateSelection(sbounds);
		cmp.endUpdate(false);
	}

	public String getToolTipText() {
		return Messages.getString("SelectAreaTool_Rectangular_Selection_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages
				.getString("SelectAreaTool_Rectangular_Selection_Tool_Shift_key_adds_to_the_selection_Control_key_subtracts"); //$NON-NLS-1$
	}

}
