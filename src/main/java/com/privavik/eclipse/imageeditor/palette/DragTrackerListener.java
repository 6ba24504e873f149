/*
 * Hands each SWT event from a drag tracker to a new DragTrackerUpdater, run synchronously on the
 * current display, which recomputes the dock switch, cursor and tracker rectangle from the title
 * drag manager's state.
 */
package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tracker;

final class DragTrackerListener implements Listener {
	/**
	 * Package-visible so the updater can read and write the manager's switchDock and threshold.
	 */
	final FlyoutPaletteComposite.TitleDragManager manager;
	private final int switchThreshold;
	private final Rectangle origBounds;
	private final Composite flyout;
	private final Tracker tracker;

	/**
	 * @param manager
	 * @param switchThreshold
	 * @param origBounds
	 * @param flyout
	 * @param tracker
	 */
	DragTrackerListener(FlyoutPaletteComposite.TitleDragManager manager,
			int switchThreshold, Rectangle origBounds, Composite flyout,
			Tracker tracker) {
		this.manager = manager;
		this.switchThreshold = switchThreshold;
		this.origBounds = origBounds;
		this.flyout = flyout;
		this.tracker = tracker;
	}

	/**
	 * Display.getCurrent() is null off the UI thread, so events must arrive on the display thread.
	 */
	public void handleEvent(Event e) {
		// Update the tracker synchronously on the display thread
		Display.getCurrent().syncExec(
				new DragTrackerUpdater(this, e, switchThreshold, origBounds,
						flyout, tracker));
	}
}
