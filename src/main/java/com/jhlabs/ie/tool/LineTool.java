/*
 * Draws straight lines. During a drag a rubber-band line runs from the press point to the pointer,
 * and on release a LineTask is queued through the view with the endpoints in image coordinates and
 * the paint color for the event. The task draws with the painting context's stroke and refreshes
 * only the line's bounding box, grown by the line width.
 */
package com.jhlabs.ie.tool;

import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

public class LineTool extends ImageTool {

	private boolean antialiased = false;

	public LineTool() {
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

		/**
		 * Float endpoints, fed to a GeneralPath instead of drawLine.
		 */
		private float x1, y1, x2, y2;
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
			GeneralPath path = new GeneralPath();
			g.setStroke(LineTool.this.getPaintingContext().getStroke());
			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
			g.draw(path);
		}

		public void doTask() {
			// The +1 keeps both endpoints: (2,3) to (5,3) gives a 4 by 1 box.
			Rectangle bounds = new Rectangle((int) Math.min(x1, x2), (int) Math.min(y1, y2), (int) Math.abs(x2 - x1) + 1, (int) Math.abs(y2 - y1) + 1);
			// The line width is rounded to the nearest integer and added on every side: width 3.4
			// gives 3, turning a 4 by 1 box into 10 by 7.
			int width = (int) (LineTool.this.getPaintingContext().getLineWidth() + 0.5f);
			bounds.grow(width, width);
			doTask(bounds);
		}

	}

	public String getToolTipText() {
		return "Line Tool";
	}

	public String getHelpText() {
		return "Line Tool: Meta key picks color";
	}

	public boolean hasCustomizer() {
		return true;
	}

	public Component getCustomizer() {
		return new DrawingToolCustomizer();
	}

}
