/*
 * Event that carries a kind code and, for REPAINT and CHANGED, the changed area in image pixels,
 * which CompositionView turns into a repaint region.
 */
package com.jhlabs.ie;

import java.awt.Rectangle;
import java.util.EventObject;

public class CompositionEvent extends EventObject {

	public final static int REPAINT = 0;
	public final static int CHANGED = 1;
	public final static int RESIZE = 3;
	public final static int ACTIVE_LAYER_CHANGED = 4;

	private int id;
	/**
	 * Null when built with the two-argument constructor, but CompositionView reads it for REPAINT
	 * and CHANGED, so those kinds need bounds.
	 */
	public Rectangle bounds;

	public CompositionEvent ( Object source, int id ) {
		super( source );
		this.id = id;
		this.bounds = null;
	}

	public CompositionEvent ( Object source, int id, Rectangle bounds ) {
		super( source );
		this.id = id;
		this.bounds = bounds;
	}

	public int getID() {
		return id;
	}

}
