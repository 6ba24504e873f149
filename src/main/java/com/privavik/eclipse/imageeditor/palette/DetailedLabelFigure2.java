/*
 * Wraps the GEF palette's label figure in a final subclass whose dispose only calls the inherited
 * dispose.
 */
package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.gef.internal.ui.palette.editparts.DetailedLabelFigure;

public final class DetailedLabelFigure2 extends DetailedLabelFigure {

	/**
	 * @see org.eclipse.gef.internal.ui.palette.editparts.DetailedLabelFigure#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

}
