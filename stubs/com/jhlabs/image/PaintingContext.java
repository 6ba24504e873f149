/* Stand-in for the JH Labs support class com.jhlabs.image.PaintingContext (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The shared painting state: foreground and background colours, the current colormap and the
 * line width with the stroke made from it. Each change is announced to the property change
 * listeners: "fgColor" and "bgColor" with java.awt.Color values, "colormap" with the Colormap,
 * and "stroke" with the new Stroke when the line width changes.
 */
public class PaintingContext {

	private static PaintingContext instance;

	private int fgColor = 0xff000000;
	private int bgColor = 0xffffffff;
	private Colormap colormap;
	private float lineWidth = 1.0f;
	private Stroke stroke;
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	/**
	 * Returns the one painting context everything paints with.
	 */
	public static synchronized PaintingContext getInstance() {
		if (instance == null)
			instance = new PaintingContext();
		return instance;
	}

	public void setFgColor(int color) {
		int old = fgColor;
		fgColor = color;
		changes.firePropertyChange("fgColor", new Color(old, true), new Color(color, true));
	}

	public int getFgColor() {
		return fgColor;
	}

	public void setBgColor(int color) {
		int old = bgColor;
		bgColor = color;
		changes.firePropertyChange("bgColor", new Color(old, true), new Color(color, true));
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setColormap(Colormap colormap) {
		Colormap old = this.colormap;
		this.colormap = colormap;
		changes.firePropertyChange("colormap", old, colormap);
	}

	public Colormap getColormap() {
		return colormap;
	}

	public void setLineWidth(float lineWidth) {
		Stroke old = getStroke();
		this.lineWidth = lineWidth;
		stroke = null;
		changes.firePropertyChange("stroke", old, getStroke());
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/**
	 * Returns a stroke of the current line width with round caps and joins.
	 */
	public Stroke getStroke() {
		if (stroke == null)
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		return stroke;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}
}
