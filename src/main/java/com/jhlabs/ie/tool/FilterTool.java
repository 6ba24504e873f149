/*
 * Lets the user drag on-canvas handles that edit a filter's properties directly. addProperty reads
 * each property through its bean descriptor into a Handle of type position, radius or angle.
 * doStartDrag hit-tests the pointer against each handle's drawn shape. doDrag turns the pointer
 * into a new value, writes it to the filter and re-reads every handle, and doEndDrag writes once
 * more and refreshes the composition. Centres are kept as fractions of the bounds captured in
 * setView, so setView must run with a non-null view before any drag.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.beans.AbstractPropertyEditor;
import com.jhlabs.beans.AnglePropertyEditor;
import com.jhlabs.beans.BeanUtils;
import com.jhlabs.beans.Point2DPropertyEditor;
import com.jhlabs.beans.RadiusPropertyEditor;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionView;
import com.jhlabs.ie.GrabHandle;
import com.jhlabs.ie.ImageTool;
import com.jhlabs.image.ImageMath;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

/**
 *  A class that allows multiple properties to be dragged for a single filter
 */
public class FilterTool extends ImageTool {

	/**
	 * One draggable control: the property it edits, a companion centre property, and cached
	 * values, where value is a radius in image pixels or an angle in radians and centreValue is
	 * the centre as a fraction of the tool bounds.
	 */
	static class Handle {
		public static final int NONE = -1;
		public static final int POSITION = 0;
		public static final int RADIUS = 1;
		public static final int ANGLE = 2;
		int type;
		PropertyDescriptor property;
		PropertyDescriptor centreProperty;
		float value;
		Point2D.Float centreValue;

		public void getValues(Object object) {
			try {
				Object obj = property.getReadMethod().invoke(object);
				// Position handles carry no scalar, so value is zeroed and only the centre
				// matters.
				if (type != POSITION)
					value = ((Float) obj).floatValue();
				else
					value = 0;
				centreValue = (Point2D.Float) centreProperty.getReadMethod().invoke(object);
			} catch (Exception e) {
				// A failed read or cast is printed and leaves the earlier cached values in place.
				e.printStackTrace();
			}
		}

		public void setValues(Object object) {
			try {
				Method method = property.getWriteMethod();
				// Position handles write a new Point2D.Float built from centreValue rather than
				// passing centreValue itself.
				if (type == POSITION)
					method.invoke(object, new Point2D.Float(centreValue.x, centreValue.y));
				else
					method.invoke(object, new Float(value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static final float PI = (float) Math.PI;
	private static final float TWO_PI = (float) (2 * Math.PI);
	/**
	 * The object given to the latest addProperty call; every handle reads and writes it, so all
	 * properties should come from one filter.
	 */
	private Object filter;
	private Vector handles = new Vector();
	private Handle dragHandle;
	private Rectangle bounds;

	public FilterTool() {
	}

	public void addProperty(Object object, AbstractPropertyEditor editor) {
		this.filter = object;
		try {
			Handle handle = new Handle();
			handle.type = Handle.NONE;
			// Editors of any other kind leave the type NONE and add no handle.
			if (editor instanceof Point2DPropertyEditor)
				handle.type = Handle.POSITION;
			else if (editor instanceof RadiusPropertyEditor)
				handle.type = Handle.RADIUS;
			else if (editor instanceof AnglePropertyEditor)
				handle.type = Handle.ANGLE;
			if (handle.type != Handle.NONE) {
				handle.property = BeanUtils.getPropertyDescriptor(object, editor.getProperty());
				handle.centreProperty = BeanUtils.getPropertyDescriptor(object, editor.getCentreProperty());
				// Initial read, so paint and hit-testing have a centreValue before any drag.
				handle.getValues(object);
				handles.add(handle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads all handles after a write, so a handle whose centre property is another handle's
	 * property sees the new centre.
	 */
	public void update() {
		for (Iterator i = handles.iterator(); i.hasNext();) {
			Handle handle = (Handle) i.next();
			handle.getValues(filter);
		}
	}

	public boolean doStartDrag() {
		int x = bounds.x;
		int y = bounds.y;

		dragHandle = null;
		// The loop does not stop at a hit, so when handles overlap the last one in the list wins.
		for (Iterator i = handles.iterator(); i.hasNext();) {
			Handle handle = (Handle) i.next();
			// Fraction to image pixels, then to view pixels: with bounds x 10 and width 200, a
			// centre x of 0.5 gives xi 110.
			int xi = x + (int) (handle.centreValue.x * bounds.width);
			int yi = y + (int) (handle.centreValue.y * bounds.height);
			int xc = view.xToX(xi);
			int yc = view.yToY(yi);
			float dx = currX - xc;
			float dy = currY - yc;
			float distance = dx * dx + dy * dy;
			float angle = handle.value;
			switch (handle.type) {
			case Handle.POSITION:
				if (GrabHandle.inHandle(currX, currY, xc, yc))
					dragHandle = handle;
				break;
			case Handle.RADIUS:
				// The radius is converted by mapping a point value pixels right of the centre, so
				// zoom applies: at zoom 2 a radius of 50 gives about 100 view pixels.
				float r = view.xToX((int) (xi + handle.value)) - xc;
				float error = 5;
				// Only a press within 5 view pixels of the rim grabs the circle; pressing inside
				// it does not.
				if (Math.abs(Math.sqrt(distance) - r) < error)
					dragHandle = handle;
				break;
			case Handle.ANGLE:
				// The angle knob sits a fixed 100 view pixels from the centre at any zoom; y is
				// subtracted because screen y grows downward.
				if (GrabHandle.inHandle(currX, currY, xc + (int) (100 * Math.cos(angle)), yc - (int) (100 * Math.sin(angle))))
					dragHandle = handle;
				break;
			}
		}

		if (dragHandle != null)
			return true;
		return false;
	}

	public void doDrag(boolean erase) {
		int x = bounds.x;
		int y = bounds.y;

		// On an erase pass no value changes; the current values are only written again and
		// repainted.
		if (!erase) {
			int mx = view.XTox(currX);
			int my = view.YToy(currY);

			if (dragHandle != null) {
				Handle handle = dragHandle;
				int xc = x + (int) (handle.centreValue.x * bounds.width);
				int yc = y + (int) (handle.centreValue.y * bounds.height);
				float dx = mx - xc;
				float dy = my - yc;
				switch (handle.type) {
				case Handle.POSITION:
					// The new centre as a fraction: mx 110 with bounds x 10 and width 200 gives
					// 0.5.
					handle.centreValue.x = (float) (mx - x) / bounds.width;
					handle.centreValue.y = (float) (my - y) / bounds.height;
					break;
				case Handle.RADIUS:
					handle.value = (float) Math.sqrt(dx * dx + dy * dy);
					break;
				case Handle.ANGLE:
					// dy is negated so angles grow counterclockwise on screen, matching paint.
					float angle = (float) Math.atan2(-dy, dx);
					if (event.isShiftDown())
						angle = TWO_PI * Math.round((24 * angle) / TWO_PI) / 24.0f;
					if (angle < 0)
						angle += TWO_PI;
					// m is the number of whole turns in the current value, so a value past one
					// turn keeps its winding.
					int m = (int) Math.floor(handle.value / TWO_PI);
					float a2 = ImageMath.mod(handle.value, TWO_PI);
					// Crossing zero moves the angle by a turn: old 6.2 and new 0.1 differ by more
					// than PI, so 0.1 becomes about 6.38 and the value keeps rising.
					if (dx > 0 && Math.abs(angle - a2) > PI) { // Make it easier to cycle without having to go backwards
						if (angle < PI)
							angle += TWO_PI;
						else
							angle -= TWO_PI;
					}
					handle.value = angle + m * TWO_PI;
					break;
				}
			}
		}

		if (dragHandle != null) {
			dragHandle.setValues(filter);
			update();
		}
		paint(graphics);
	}

	public void doEndDrag() {
		Composition cmp = getComposition();

		if (dragHandle != null) {
			dragHandle.setValues(filter);
			update();
		}

		cmp.startUpdate();
		cmp.updateAll();
		cmp.endUpdate();
		view.repaint();
	}

	public void setView(CompositionView view) {
		super.setView(view);
		Composition cmp = getComposition();
		if (view != null) {
			// Bounds are captured only here, from the selection or else the active layer.
			bounds = cmp.getSelectedBounds();
			if (bounds == null)
				bounds = cmp.getActiveLayer().getBounds();
		}
	}

	public void paint(Graphics2D g) {
		if (bounds == null)
			return;

		int x = bounds.x;
		int y = bounds.y;

		for (Iterator i = handles.iterator(); i.hasNext();) {
			Handle handle = (Handle) i.next();
			int xi = x + (int) (handle.centreValue.x * bounds.width);
			int yi = y + (int) (handle.centreValue.y * bounds.height);
			int xc = view.xToX(xi);
			int yc = view.yToY(yi);
			float angle = handle.value;

			switch (handle.type) {
			case Handle.POSITION:
				GrabHandle.drawHandle(xc, yc, g, GrabHandle.SQUARE, false);
				break;
			case Handle.RADIUS:
				// Same radius conversion as the hit test, so the drawn circle matches the grab
				// rim.
				float r = view.xToX((int) (xi + handle.value)) - xc;
				g.drawOval((int) (xc - r), (int) (yc - r), (int) (2 * r), (int) (2 * r));
				break;
			case Handle.ANGLE:
				int xeq = xc + (int) (100 * Math.cos(angle));
				int yeq = yc - (int) (100 * Math.sin(angle));
				g.drawLine(xc, yc, xeq, yeq);
				GrabHandle.drawHandle(xeq, yeq, g, GrabHandle.SQUARE, false);
				break;
			}
		}
	}

	public String getToolTipText() {
		return Messages.getString("FilterTool_Position_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("FilterTool_Position_Tool"); //$NON-NLS-1$
	}

}
