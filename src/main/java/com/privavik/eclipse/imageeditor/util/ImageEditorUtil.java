package com.privavik.eclipse.imageeditor.util;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gef.palette.PaletteContainer;

/**
 * Holds methods for various purposes.
 */
public class ImageEditorUtil {
	
	/**
	 * Refreshes the direct children of the given <code>PaletteContainer</code>.
	 * @param container the PaletteContainer to update.
	 */
	public static void refreshPaletteChildren(PaletteContainer container) {
		// Only the container's direct children are refreshed. Their own descendants are not
		// visited.
		refreshChildren(container.getChildren());
	}
	
	public static void refreshPaletteChildren(EditPart editPart) {
		refreshChildren(editPart.getChildren());
	}

	/**
	 * Elements that are not EditParts are skipped silently, so a mixed list is fine.
	 */
	protected static void refreshChildren(List editParts) {
		Iterator it = editParts.iterator();
		while (it.hasNext()) {
			Object next = it.next();

			if (next instanceof EditPart) {
				((EditPart) next).refresh();
			} else if (next instanceof AbstractEditPart) {
				((AbstractEditPart) next).refresh();
			}
		}
	}

	/**
	 * Refreshes the given part and, recursively, all of its descendants.
	 */
	public static void refreshPartChildren(EditPart editPart) {
		// The part refreshes before its children are read, so the recursion walks the child list
		// the refresh produced.
		editPart.refresh();
		List children = editPart.getChildren();
		
		// A null child list ends the recursion at this part.
		if(children != null) {
			for (EditPart element : (List<EditPart>) children) {
				refreshPartChildren(element);
			}
		}
	}
}
