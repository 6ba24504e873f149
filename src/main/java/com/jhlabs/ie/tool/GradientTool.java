/*
 * Applies a gradient by dragging: doDrag draws a rubber-band line from the press point, and
 * doEndDrag builds a GradientFilter from the start and end points, the foreground and background
 * colors and the settings held in the fields, then applies it to the document. Points are made
 * relative to the selection's origin. The settings are set through GradientToolCustomizer.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.ImageTool;
import com.jhlabs.image.GradientFilter;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

public class GradientTool extends ImageTool {

	private boolean useColormap;
	private boolean repeat;
	/**
	 * Type and interpolation are list indexes chosen in GradientToolCustomizer and passed to
	 * GradientFilter unchanged.
	 */
	private int type;
	private int interpolation = 0;

	public GradientTool() {
	}

	public void setUseColormap(boolean b) {
		this.useColormap = b;
	}

	public boolean getUseColormap() {
		return useColormap;
	}

	public void setRepeat(boolean b) {
		this.repeat = b;
	}

	public boolean getRepeat() {
		return repeat;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setInterpolation(int interpolation) {
		this.interpolation = interpolation;
	}

	public int getInterpolation() {
		return interpolation;
	}

	public void doDrag(boolean erase) {
		graphics.drawLine(startX, startY, currX, currY);
	}

	public void doEndDrag() {
		CompositionDocument cd = view.getDocument();
		Composition cmp = view.getComposition();
		Rectangle bounds = cmp.getSelectedBounds();
		// Without a selection the origin is 0,0, so the points stay in whole-image coordinates.
		if (bounds == null)
			bounds = new Rectangle(0, 0, 0, 0);
		GradientFilter gradientFilter = new GradientFilter(new Point(view.XTox(startX) - bounds.x, view.YToy(startY) - bounds.y), new Point(view.XTox(currX)
				- bounds.x, view.YToy(currY) - bounds.y), view.getFgColor(), view.getBgColor(), repeat ^ event.isShiftDown(), type, interpolation);
		if (useColormap)
			gradientFilter.setColormap(((CompositionApplication) cd.getApplication()).getColormap());
		cd.filterImageNoCustomizer(gradientFilter);
	}

	public boolean hasCustomizer() {
		return true;
	}

	public Component getCustomizer() {
		// A new customizer is built on each call.
		return new GradientToolCustomizer();
	}

	public String getToolTipText() {
		return Messages.getString("GradientTool_Gradient_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("GradientTool_Gradient_Tool_Shift_cycles_gradient"); //$NON-NLS-1$
	}

}
