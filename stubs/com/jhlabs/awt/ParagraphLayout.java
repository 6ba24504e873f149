/* Stand-in for the JH Labs support class com.jhlabs.awt.ParagraphLayout (not served by any registry): written from its callers. */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.Set;

/**
 * Lays out a form in paragraphs. A component added with the NEW_PARAGRAPH constraint starts a
 * new paragraph and becomes its label: labels share a column as wide as the widest label and are
 * right-aligned in it. The other components follow the label of their paragraph from left to
 * right at their preferred sizes, centred vertically in the paragraph's line.
 */
public class ParagraphLayout implements LayoutManager2 {

	/** Constraint that makes a component the label of a new paragraph. */
	public static final Integer NEW_PARAGRAPH = Integer.valueOf(1);

	private int hgap = 5, vgap = 5, margin = 5;
	private Set labels = new HashSet();

	public ParagraphLayout() {
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (NEW_PARAGRAPH.equals(constraints))
			labels.add(comp);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		labels.remove(comp);
	}

	private int labelWidth(Component[] comps) {
		int w = 0;
		for (int i = 0; i < comps.length; i++)
			if (labels.contains(comps[i]) && comps[i].isVisible())
				w = Math.max(w, comps[i].getPreferredSize().width);
		return w;
	}

	/**
	 * Lays out (when doLayout is true) or measures the container.
	 */
	private Dimension layout(Container parent, boolean doLayout) {
		Insets insets = parent.getInsets();
		Component[] comps = parent.getComponents();
		int labelWidth = labelWidth(comps);
		int left = insets.left + margin;
		int y = insets.top + margin;
		int maxX = 0;
		int start = 0;
		boolean first = true;
		while (start < comps.length) {
			// A paragraph runs from its label to the next label.
			int end = start + 1;
			while (end < comps.length && !labels.contains(comps[end]))
				end++;
			int lineHeight = 0;
			for (int i = start; i < end; i++)
				if (comps[i].isVisible())
					lineHeight = Math.max(lineHeight, comps[i].getPreferredSize().height);
			if (!first)
				y += vgap;
			first = false;
			int x = left;
			for (int i = start; i < end; i++) {
				Component c = comps[i];
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				if (labels.contains(c)) {
					if (doLayout)
						c.setBounds(x + labelWidth - d.width, y + (lineHeight - d.height) / 2, d.width, d.height);
					x += labelWidth + hgap;
				} else {
					if (doLayout)
						c.setBounds(x, y + (lineHeight - d.height) / 2, d.width, d.height);
					x += d.width + hgap;
				}
			}
			maxX = Math.max(maxX, x - hgap);
			y += lineHeight;
			start = end;
		}
		return new Dimension(maxX + margin + insets.right, y + margin + insets.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			return layout(parent, false);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			layout(parent, true);
		}
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
