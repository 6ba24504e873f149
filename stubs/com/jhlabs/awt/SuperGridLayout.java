/* Stand-in for the JH Labs support class com.jhlabs.awt.SuperGridLayout (not served by any registry): written from its callers. */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.SwingConstants;

/**
 * A grid like GridLayout, except that each column is as wide as its widest component and each
 * row as tall as its tallest one. Components go in row by row; with rows set to 0 the number of
 * columns is fixed, otherwise the number of rows is. Space beyond the preferred size is shared
 * equally among the columns and rows. Invisible components take no cell.
 * <p>
 * The fill (0 none, 1 horizontal, 2 vertical, 3 both; both by default) says whether a component
 * stretches to its cell; a component that does not fill sits in its cell by the alignment, one
 * of the SwingConstants positions (CENTER by default).
 */
public class SuperGridLayout implements LayoutManager {

	private static final int FILL_HORIZONTAL = 1;
	private static final int FILL_VERTICAL = 2;
	private static final int FILL_BOTH = 3;

	private int rows, cols;
	private int hgap, vgap;
	private int hmargin, vmargin;
	private int fill = FILL_BOTH;
	private int alignment = SwingConstants.CENTER;

	public SuperGridLayout(int rows, int cols) {
		this(rows, cols, 0, 0, 0, 0);
	}

	/**
	 * @param hgap the gap between columns
	 * @param vgap the gap between rows
	 * @param hmargin the margin left and right of the grid
	 * @param vmargin the margin above and below the grid
	 */
	public SuperGridLayout(int rows, int cols, int hgap, int vgap, int hmargin, int vmargin) {
		this.rows = rows;
		this.cols = cols;
		this.hgap = hgap;
		this.vgap = vgap;
		this.hmargin = hmargin;
		this.vmargin = vmargin;
	}

	public void setFill(int fill) {
		this.fill = fill;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Component[] visibleComponents(Container parent) {
		Component[] all = parent.getComponents();
		int n = 0;
		for (int i = 0; i < all.length; i++)
			if (all[i].isVisible())
				n++;
		Component[] comps = new Component[n];
		n = 0;
		for (int i = 0; i < all.length; i++)
			if (all[i].isVisible())
				comps[n++] = all[i];
		return comps;
	}

	/**
	 * Returns {rows, columns} for n components.
	 */
	private int[] gridSize(int n) {
		int r = rows, c = cols;
		if (r > 0)
			c = Math.max(1, (n + r - 1) / r);
		else
			r = Math.max(1, (n + Math.max(c, 1) - 1) / Math.max(c, 1));
		return new int[] { r, Math.max(c, 1) };
	}

	private Dimension layoutSize(Container parent, boolean minimum, int[] widths, int[] heights) {
		Component[] comps = visibleComponents(parent);
		int[] grid = gridSize(comps.length);
		int nrows = grid[0], ncols = grid[1];
		for (int i = 0; i < comps.length; i++) {
			Dimension d = minimum ? comps[i].getMinimumSize() : comps[i].getPreferredSize();
			int r = i / ncols, c = i % ncols;
			if (r < nrows) {
				widths[c] = Math.max(widths[c], d.width);
				heights[r] = Math.max(heights[r], d.height);
			}
		}
		Insets insets = parent.getInsets();
		int w = insets.left + insets.right + 2 * hmargin + (ncols - 1) * hgap;
		int h = insets.top + insets.bottom + 2 * vmargin + (nrows - 1) * vgap;
		for (int c = 0; c < ncols; c++)
			w += widths[c];
		for (int r = 0; r < nrows; r++)
			h += heights[r];
		return new Dimension(w, h);
	}

	private int[][] sizeArrays(Container parent) {
		int[] grid = gridSize(visibleComponents(parent).length);
		return new int[][] { new int[grid[1]], new int[grid[0]] };
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			int[][] s = sizeArrays(parent);
			return layoutSize(parent, false, s[0], s[1]);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			int[][] s = sizeArrays(parent);
			return layoutSize(parent, true, s[0], s[1]);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Component[] comps = visibleComponents(parent);
			int[][] s = sizeArrays(parent);
			int[] widths = s[0], heights = s[1];
			Dimension pref = layoutSize(parent, false, widths, heights);
			Insets insets = parent.getInsets();
			int ncols = widths.length, nrows = heights.length;

			// Extra space (or missing space) is shared equally, the remainder going to the first
			// columns and rows.
			int extraW = parent.getWidth() - pref.width;
			int extraH = parent.getHeight() - pref.height;
			for (int c = 0; c < ncols; c++)
				widths[c] = Math.max(0, widths[c] + extraW / ncols + (c < Math.abs(extraW % ncols) ? Integer.signum(extraW) : 0));
			for (int r = 0; r < nrows; r++)
				heights[r] = Math.max(0, heights[r] + extraH / nrows + (r < Math.abs(extraH % nrows) ? Integer.signum(extraH) : 0));

			int y = insets.top + vmargin;
			for (int r = 0; r < nrows; r++) {
				int x = insets.left + hmargin;
				for (int c = 0; c < ncols; c++) {
					int i = r * ncols + c;
					if (i < comps.length)
						place(comps[i], x, y, widths[c], heights[r]);
					x += widths[c] + hgap;
				}
				y += heights[r] + vgap;
			}
		}
	}

	private void place(Component comp, int x, int y, int cellWidth, int cellHeight) {
		Dimension d = comp.getPreferredSize();
		int w = (fill & FILL_HORIZONTAL) != 0 ? cellWidth : Math.min(d.width, cellWidth);
		int h = (fill & FILL_VERTICAL) != 0 ? cellHeight : Math.min(d.height, cellHeight);
		int dx = (cellWidth - w) / 2;
		int dy = (cellHeight - h) / 2;
		switch (alignment) {
		case SwingConstants.NORTH:
			dy = 0;
			break;
		case SwingConstants.NORTH_EAST:
			dx = cellWidth - w;
			dy = 0;
			break;
		case SwingConstants.EAST:
			dx = cellWidth - w;
			break;
		case SwingConstants.SOUTH_EAST:
			dx = cellWidth - w;
			dy = cellHeight - h;
			break;
		case SwingConstants.SOUTH:
			dy = cellHeight - h;
			break;
		case SwingConstants.SOUTH_WEST:
			dx = 0;
			dy = cellHeight - h;
			break;
		case SwingConstants.WEST:
			dx = 0;
			break;
		case SwingConstants.NORTH_WEST:
			dx = 0;
			dy = 0;
			break;
		}
		comp.setBounds(x + dx, y + dy, w, h);
	}
}
