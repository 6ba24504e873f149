/* Stand-in for the JH Labs support class com.jhlabs.awt.Dragger (not served by any registry): written from its callers. */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Base of interactive mouse operations. A drag begins with startDrag, which remembers the
 * component and hands the press to mousePressed. The subclass's mouse handlers keep the start,
 * last and current points in the fields here and call the doStartDrag, doDrag and doEndDrag
 * hooks. doDrag(true) asks the subclass to erase the feedback it drew for the previous point,
 * doDrag(false) to draw it for the current point.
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
	}

	public void mouseDragged(MouseEvent evt) {
	}

	public void mouseReleased(MouseEvent evt) {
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
