package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.internal.DragCursors;

final class DragTrackerUpdater implements Runnable {
	private final Event evt;
	final DragTrackerListener listener;
	private final int switchThreshold;
	private final Rectangle origBounds;
	private final Composite flyout;
	private final Tracker tracker;

	/**
	 * @param listener
	 * @param e
	 * @param switchThreshold
	 * @param origBounds
	 * @param flyout
	 * @param tracker
	 */
	DragTrackerUpdater(DragTrackerListener listener, Event e,
			int switchThreshold, Rectangle origBounds, Composite flyout,
			Tracker tracker) {
		this.listener = listener;
		this.evt = e;
		this.switchThreshold = switchThreshold;
		this.origBounds = origBounds;
		this.flyout = flyout;
		this.tracker = tracker;
	}

	public void run() {
		Control current = Display.getCurrent().getCursorControl();
		Point pt = new Point(evt.x, evt.y);
		// A dock switch requires the cursor to be over the graphical control and within 10 pixels
		// of the threshold. For example, with dock WEST and threshold 200, the switch starts once
		// x > 190.
		listener.manager.switchDock = listener.manager.flyoutComposite.isDescendantOf(
				listener.manager.flyoutComposite.graphicalControl, current)
				&& ((listener.manager.flyoutComposite.dock == PositionConstants.WEST && pt.x > listener.manager.threshold - 10) 
						|| (listener.manager.flyoutComposite.dock == PositionConstants.EAST && pt.x < listener.manager.threshold + 10));
		// Sticky-open applies when no switch is happening and the cursor has left the flyout
		// composite entirely.
		boolean stickyOpen = !listener.manager.switchDock
				&& !listener.manager.flyoutComposite.isDescendantOf(listener.manager.flyoutComposite, current);

		// adjust the threshold position accordingly
		if (listener.manager.switchDock) {
			// On the WEST dock the threshold only grows toward pt.x and is capped at
			// switchThreshold. With threshold 150 and switchThreshold 300, pt.x 180 gives 180, and
			// pt.x 400 gives 300.
			if (listener.manager.flyoutComposite.dock == PositionConstants.WEST) {
				// only expand - don't allow contraction beyond splitter
				// position
				listener.manager.threshold = Math.max(listener.manager.threshold, pt.x);
				// contract only down to the bounds of the original width.
				listener.manager.threshold = Math.min(listener.manager.threshold,
						switchThreshold);

			} else { // PositionConstants.EAST
				// This mirrors the WEST case: the threshold only shrinks toward pt.x and never
				// drops below switchThreshold.
				listener.manager.threshold = Math.min(listener.manager.threshold, pt.x);
				listener.manager.threshold = Math.max(listener.manager.threshold,
						switchThreshold);
			}
		}

		// in stickyOpen, size is simply the currently defined max pin width.
		// otherwise, it's a dock switch, and the size is the width when
		// pinned open within the threshold, on the opposite (of the current)
		// side
		// of the window, minus the size of the header (where the pin is)

		Rectangle size = origBounds;
		// Without a dock switch, origBounds is used unchanged and is not mapped to display
		// coordinates.
		if (listener.manager.switchDock) {
			// to begin with, the x and y are both relative to
			// the top-left corner of the flyout composite
			if (listener.manager.flyoutComposite.dock == PositionConstants.EAST) {
				// for flyout on right, the the new flyout will have the
				// same top-left corner, with the same width and height
				// defined in the preference origBounds
				size = new Rectangle(0, 0, origBounds.width, origBounds.height);
			} else // PositionConstants.WEST
			{
				// for flyout on the left, the x value is the total
				// width minus the width of the computed view.
				// y is still the same, and the contants width and height
				size = new Rectangle(flyout.getBounds().width
						- origBounds.width, 0, origBounds.width,
						origBounds.height);
			}

			// must map the x,y on the flyout to relative to the display
			Point dispCorner = flyout.toDisplay(size.x, size.y);
			size.x = dispCorner.x;
			size.y = dispCorner.y;
		}

		// && binds tighter than ||. The RIGHT cursor is chosen when the flyout ends on the east (it
		// stays EAST, or it switches away from WEST), and the LEFT cursor when it ends on the west.
		Cursor c;
		if (stickyOpen) {
			// cursor for sticky-open/close
			c = DragCursors.getCursor(DragCursors.INVALID);
		} else if (!listener.manager.switchDock
				&& listener.manager.flyoutComposite.dock == PositionConstants.EAST
				|| (listener.manager.switchDock && listener.manager.flyoutComposite.dock == PositionConstants.WEST)) {
			c = DragCursors.getCursor(DragCursors.RIGHT);
		} else {
			c = DragCursors.getCursor(DragCursors.LEFT);
		}
		tracker.setCursor(c);

		// set the new rectangle, if we're at the next iteration
		// (mouse-movement) and the rectangle would change size.
		if (!tracker.getRectangles()[0].equals(size)) {
			// Only the first rectangle is compared, so the tracker is reset only when the target
			// rectangle actually changes.
			tracker.setRectangles(new Rectangle[] { size });
		}
	}
}
