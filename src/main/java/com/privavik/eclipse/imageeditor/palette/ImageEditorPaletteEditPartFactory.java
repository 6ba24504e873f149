/*
 * Builds palette edit parts, giving ImageToolPaletteEntry models an
 * ImageEditorPaletteEntryEditPart and leaving every other model to GEF's default factory.
 */
package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteEditPartFactory;

public final class ImageEditorPaletteEditPartFactory extends PaletteEditPartFactory {

	/**
	 * @see org.eclipse.gef.ui.palette.PaletteEditPartFactory#createEntryEditPart(org.eclipse.gef.EditPart, java.lang.Object)
	 */
	protected EditPart createEntryEditPart(EditPart parentEditPart, Object model) {
		// A null model fails instanceof and falls through to the superclass.
		if (model instanceof ImageToolPaletteEntry)
			return new ImageEditorPaletteEntryEditPart((PaletteEntry)model);

		return super.createEntryEditPart(parentEditPart, model);
	}
}
