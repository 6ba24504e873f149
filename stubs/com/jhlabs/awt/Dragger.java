/* Stand-in for the JH Labs support class com.jhlabs.awt.Dragger (not served by any registry): written from its callers. */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Press, drag and release bookkeeping for interactive mouse operations. A drag begins with
 * startDrag, which remembers the component and hands the press to mousePressed. While a drag
 * runs the dragger listens to the component itself, keeps the start, last and current points and
 * calls the doStartDrag, doDrag and doEndDrag hooks. doDrag(true) asks the subclass to erase the
 * feedback it drew for the previous point, doDrag(false) to draw it for the current point.
 */
public class Dragger implements MouseListener, MouseMotionListener {

	/** The most recent mouse event of the drag. */
	protected MouseEvent event;
	/** Where the drag started. */
	protected int startX, startY;
	/** The previous current point. */
	protected int lastX, lastY;
	/** The current point. */
	protected int currX, currY;
	/** True once the mouse has moved during the drag. */
	protected boolean dragged;
	/** When not null, drag points are kept inside this rectangle. */
	protected Rectangle pinRect;
	/** The component the drag happens on. */
	protected Component component;

	/**
	 * Starts a drag on the given component with the given press event.
	 */
	public void startDrag(Component component, MouseEvent evt) {
		this.component = component;
		mousePressed(evt);
	}

	/**
	 * Called when the drag starts. Returns false when there is nothing to drag, in which case no
	 * drag or release events follow.
	 */
	public boolean doStartDrag() {
		return true;
	}

	/**
	 * Called for each movement of the drag; erase is true when the feedback for the previous point
	 * should be removed.
	 */
	public void doDrag(boolean erase) {
	}

	/**
	 * Called when the mouse is released.
	 */
	public void doEndDrag() {
	}

	public void mousePressed(MouseEvent evt) {
		event = evt;
		currX = lastX = startX = evt.getX();
		currY = lastY = startY = evt.getY();
		dragged = false;
		if (doStartDrag()) {
			component.addMouseListener(this);
			component.addMouseMotionListener(this);
		}
	}

	public void mouseDragged(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		event = evt;
		if (pinRect != null) {
			x = Math.max(pinRect.x, Math.min(x, pinRect.x + pinRect.width));
			y = Math.max(pinRect.y, Math.min(y, pinRect.y + pinRect.height));
		}
		if (x != currX || y != currY) {
			if (dragged)
				doDrag(true);
			dragged = true;
			lastX = currX;
			lastY = currY;
			currX = x;
			currY = y;
			doDrag(false);
		}
	}

	public void mouseReleased(MouseEvent evt) {
		component.removeMouseListener(this);
		component.removeMouseMotionListener(this);
		if (dragged)
			doDrag(true);
		event = evt;
		currX = evt.getX();
		currY = evt.getY();
		doEndDrag();
	}

	public void mouseMoved(MouseEvent evt) {
	}

	public void mouseClicked(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}
}
