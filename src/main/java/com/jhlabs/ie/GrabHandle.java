/*
 * Static helpers for the eight resize handles around a rectangle and for dragging it from inside.
 * A handle is a bit mask: LEFT or RIGHT picks the x edge, TOP or BOTTOM the y edge, and a missing
 * bit means the midpoint on that axis; ALL means the whole rectangle. drawHandles and findHandle
 * walk the same 3x3 grid of corners and edge midpoints, skipping the center, and map each point
 * through the optional transform and then through inverse. findHandle also maps the mouse back to
 * test the interior. moveHandle, getHandle and setHandle edit or read the rectangle for a given
 * mask.
 */
package com.jhlabs.ie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GrabHandle {

	public static final int NONE = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 4;
	public static final int BOTTOM = 8;
	public static final int ALL = 0xf;
	public static final int ROTATE = 0x10;
	public static final int CENTER = 0x20;
	
	public static final int SQUARE = 0;
	public static final int ROUND = 1;

	public static final int HANDLE_SIZE = 7;
	/**
	 * (7 - 1) / 2 = 3, so a handle drawn at x spans x-3 to x+3, seven pixels centered on the
	 * point.
	 */
	public static final int HANDLE_SIZE2 = (HANDLE_SIZE - 1) / 2;
	/**
	 * Hit test half-width: a point within 4 units on both axes counts, a 9-unit square around the
	 * handle.
	 */
	public static final float HANDLE_TOLERANCE = 4.0f;

	private static final Stroke handleStroke = new BasicStroke();
	/**
	 * Corners first, then the four edge midpoints.
	 */
	public static final int[] EIGHT_HANDLES = { LEFT | TOP, RIGHT | TOP, LEFT | BOTTOM, RIGHT | BOTTOM, LEFT, RIGHT, TOP, BOTTOM };

	/**
	 * Flips all four edge bits: LEFT|TOP (5) gives RIGHT|BOTTOM (10), but LEFT (1) gives
	 * RIGHT|TOP|BOTTOM (14), and NONE gives ALL.
	 */
	public static int oppositeHandle(int handle) {
		return ((~handle) & ALL);
	}

	public static void drawHandle(int x, int y, Graphics g) {
		g.setColor(Color.black);
		g.fillRect(x - HANDLE_SIZE2, y - HANDLE_SIZE2, HANDLE_SIZE, HANDLE_SIZE);
		g.setColor(Color.white);
		// The outline is drawn one pixel smaller because drawRect covers width+1 pixels, so it
		// rims the 7x7 fill exactly.
		g.drawRect(x - HANDLE_SIZE2, y - HANDLE_SIZE2, HANDLE_SIZE - 1, HANDLE_SIZE - 1);
	}
	
	/**
	 * Outline styles draw in the current color only; unknown style values draw nothing.
	 */
	public static void drawHandle(int x, int y, Graphics2D g, int style, boolean outline) {
		g.setStroke(handleStroke);
		switch (style) {
		case SQUARE:
			if (outline)
				g.drawRect(x - HANDLE_SIZE2, y - HANDLE_SIZE2, HANDLE_SIZE - 1, HANDLE_SIZE - 1);
			else {
				g.setColor(Color.black);
				g.fillRect(x - HANDLE_SIZE2, y - HANDLE_SIZE2, HANDLE_SIZE, HANDLE_SIZE);
				g.setColor(Color.white);
				g.drawRect(x - HANDLE_SIZE2, y - HANDLE_SIZE2, HANDLE_SIZE - 1, HANDLE_SIZE - 1);
			}
			break;
		case ROUND:
			if (outline)
				g.drawOval(x - HANDLE_SIZE2, y - HANDLE_SIZE2, HANDLE_SIZE - 1, HANDLE_SIZE - 1);
			else
				g.fillOval(x - HANDLE_SIZE2, y - HANDLE_SIZE2, HANDLE_SIZE - 1, HANDLE_SIZE - 1);
			break;
		}
	}

	public static void drawHandles(Graphics2D g, Rectangle2D bounds, AffineTransform transform, AffineTransform inverse, int style) {
		Point2D.Double p = new Point2D.Double(0, 0);
		Point2D.Double d = new Point2D.Double(0, 0);

		for (int x = 0; x < 3; x++) {
			// x = 0, 1, 2 gives the left edge, middle and right edge, e.g. x 10 and width 20 give
			// 10, 20 and 30.
			double bx = bounds.getX() + x * bounds.getWidth() / 2.0;
			for (int y = 0; y < 3; y++) {
				if (x == 1 && y == 1)
					continue;
				p.x = bx;
                p.y = bounds.getY() + y * bounds.getHeight() / 2.0;
				if (transform != null) {
					transform.transform(p, d);
					p.x = d.x;
					p.y = d.y;
				}
				// inverse is always applied and must be non-null; only transform is optional. The
				// int casts truncate the final position.
				inverse.transform(p, d);
				drawHandle((int)d.x, (int)d.y, g);
			}
		}
	}
	
	/**
	 * Square, inclusive test, not a circular distance.
	 */
	public static boolean inHandle(float x, float y, float hx, float hy) {
		float dx = x - hx;
		float dy = y - hy;

		if (-HANDLE_TOLERANCE <= dx && dx <= HANDLE_TOLERANCE && -HANDLE_TOLERANCE <= dy && dy <= HANDLE_TOLERANCE)
			return true;
		return false;
	}

	/**
	 * Returns the first handle hit, scanning columns left to right and each top to bottom, so on a
	 * zero-size rectangle, where all handles coincide, LEFT|TOP wins.
	 */
	public static int findHandle(int x, int y, Rectangle2D bounds, AffineTransform transform, AffineTransform inverse, int style) {
		Point2D.Float p = new Point2D.Float(0, 0);
		Point2D.Float d = new Point2D.Float(0, 0);

		for (int i = 0; i < 3; i++) {
            float bx = (float) (bounds.getX() + i * bounds.getWidth() / 2.0);
			for (int j = 0; j < 3; j++) {
				if (i == 1 && j == 1)
					continue;
                p.x = bx;
                p.y = (float) (bounds.getY() + j * bounds.getHeight() / 2.0);
				if (transform != null) {
					transform.transform(p, d);
					p.x = d.x;
					p.y = d.y;
				}
				inverse.transform(p, d);
				if (inHandle(x, y, d.x, d.y)) {
					int handle = NONE;

					// The middle column and row add no bit, e.g. i=1, j=2 gives BOTTOM alone.
					if (i == 0)
						handle |= LEFT;
					else if (i == 2)
						handle |= RIGHT;

					if (j == 0)
						handle |= TOP;
					else if (j == 2)
						handle |= BOTTOM;

					return handle;
				}
			}
		}
		
		// Maps the mouse back in reverse order, undoing inverse and then transform, so it can be
		// tested against bounds in their own coordinates.
		p.x = x;
		p.y = y;
		try {
			inverse.inverseTransform(p, d);
		} catch (NoninvertibleTransformException e) {
		}
		if (transform != null) {
			try {
				transform.inverseTransform(d, d);
			} catch (NoninvertibleTransformException e) {
			}
		}
		if (bounds.contains(d.x, d.y))
			return GrabHandle.ALL;

		return NONE;
	}

	/**
	 * Shifts each edge named in the mask, so ALL translates the rectangle. For example,
	 * (0,0,10,10) with RIGHT and dx=5 becomes width 15. setFrame does not normalize, so dragging
	 * past the opposite edge leaves a negative size.
	 */
	public static void moveHandle(int handle, double dx, double dy, Rectangle2D bounds) {
		double llx = bounds.getMinX();
		double lly = bounds.getMinY();
		double urx = bounds.getMaxX();
		double ury = bounds.getMaxY();
		
		if ((handle & LEFT) != 0)
			llx += dx;
		if ((handle & RIGHT) != 0)
			urx += dx;
		if ((handle & TOP) != 0)
			lly += dy;
		if ((handle & BOTTOM) != 0)
			ury += dy;

		bounds.setFrame(llx, lly, urx - llx, ury - lly);
	}

	public static Point2D getHandle(int handle, Rectangle2D bounds) {
		double x, y;

		// LEFT takes precedence over RIGHT, and TOP over BOTTOM, so ALL returns the minimum
		// corner.
		if ((handle & LEFT) != 0)
			x = bounds.getMinX();
		else if ((handle & RIGHT) != 0)
			x = bounds.getMaxX();
		else
			x = (bounds.getMinX() + bounds.getMaxX()) / 2.0;

		if ((handle & TOP) != 0)
			y = bounds.getMinY();
		else if ((handle & BOTTOM) != 0)
			y = bounds.getMaxY();
		else
			y = (bounds.getMinY() + bounds.getMaxY()) / 2.0;

		return new Point2D.Double(x, y);
	}

	/**
	 * Moves the named edges to the point; setFrameFromDiagonal normalizes, so e.g. (0,0,10,10)
	 * with LEFT set to x=15 becomes x 10 to 15, width 5.
	 */
	public static void setHandle(int handle, double x, double y, Rectangle2D bounds) {
		double x1 = bounds.getMinX();
		double y1 = bounds.getMinY();
		double x2 = bounds.getMaxX();
		double y2 = bounds.getMaxY();

		if ((handle & LEFT) != 0)
			x1 = x;
		else if ((handle & RIGHT) != 0)
			x2 = x;

		if ((handle & TOP) != 0)
			y1 = y;
		else if ((handle & BOTTOM) != 0)
			y2 = y;

		bounds.setFrameFromDiagonal(x1, y1, x2, y2);
	}

}
