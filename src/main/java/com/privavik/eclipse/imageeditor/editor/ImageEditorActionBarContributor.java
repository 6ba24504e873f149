package com.privavik.eclipse.imageeditor.editor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Action bar contributor for the image editor. Tracks the active image editor.
 */
public class ImageEditorActionBarContributor extends EditorActionBarContributor {
	/**
	 * The active editor part.
	 */
	private ImageEditor imageEditor;

	/**
	 * Only ImageEditor parts replace the stored reference; activating any other part leaves it
	 * unchanged.
	 */
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		if (part instanceof ImageEditor) 
			imageEditor = (ImageEditor) part;
	}
	
	/*
	 * (non-JavaDoc) Method declared in EditorActionBarContributor.
	 */
	public void init(IActionBars bars) {
		super.init(bars);
	}
	
	/**
	 * Releases the reference to the active editor.
	 */
	public void dispose() {
		super.dispose();
		// Cleared so the contributor no longer keeps the editor reachable after disposal.
		this.imageEditor = null;
	}
}
