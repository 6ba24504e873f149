/*
 * Draws straight lines like LineTool, but the task holds integer endpoints and draws them with
 * Graphics2D.drawLine under the painting context's stroke. The tooltip and help text come from
 * localized messages, and the tool sets its own cursor. On release the task covers the line's
 * bounding box grown by the line width.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class LineToolOld extends ImageTool {

	private boolean antialiased = false;
	/**
	 * Static, so one cursor is shared by every instance and loaded once, on the first setCursor
	 * call.
	 */
	private static Cursor cursor;

	public LineToolOld() {
	}

	public void setAntialiased(boolean b) {
		this.antialiased = b;
	}

	public boolean isAntialiased() {
		return antialiased;
	}

	public void doDrag(boolean erase) {
		graphics.drawLine(startX, startY, currX, currY);
	}

	public void doEndDrag() {
		Composition cmp = view.getComposition();
		view.doTask(new LineTask(cmp, view.XTox(startX), view.YToy(startY), view.XTox(currX), view.YToy(currY), view.getPaintColor(event)));
	}

	class LineTask extends DrawingTask {

		private int x1, y1, x2, y2;
		private int color;

		public LineTask(Composition cmp, int x1, int y1, int x2, int y2, int color) {
			super(cmp);
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.color = color;
		}

		public void doDrawing(Graphics2D g) {
			g.setColor(new Color(color));
			g.setStroke(LineToolOld.this.getPaintingContext().getStroke());
			g.drawLine(x1, y1, x2, y2);
		}

		public void doTask() {
			// The +1 keeps both endpoints: (2,3) to (5,3) gives a 4 by 1 box.
			Rectangle bounds = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
			// The line width is rounded to the nearest integer and grows the box on every side, so
			// width 2.6 adds 3 pixels to each edge.
			int width = (int) (LineToolOld.this.getPaintingContext().getLineWidth() + 0.5f);
			bounds.grow(width, width);
			doTask(bounds);
		}

	}

	public String getToolTipText() {
		return Messages.getString("LineTool_Line_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("LineTool_Line_Tool_Meta_key_picks_color"); //$NON-NLS-1$
	}
	
	public boolean hasCustomizer() {
		return true;
	}

	public Component getCustomizer() {
		return new DrawingToolCustomizer();
	}

	public void setCursor(Component c) {
		// The cursor is loaded lazily here with its hotspot at (10,10).
		if (cursor == null)
			cursor = IMECompositionApplication.getCustomCursorImage("LineToolCursor.gif", new Point(10, 10)); //$NON-NLS-1$
		c.setCursor(cursor);
	}

}
