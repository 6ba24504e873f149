/*
 * Defines the zoom-out action by passing the key zoomOut to ImageEditorAction.
 */
package com.privavik.eclipse.imageeditor.action;

public class ZoomOutAction extends ImageEditorAction {

	public ZoomOutAction() {
		super("zoomOut");
	}
}
