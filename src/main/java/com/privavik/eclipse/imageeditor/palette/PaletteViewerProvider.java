/*
 * Builds the image editor's GEF palette viewer and keeps one viewer at a time wired to a palette
 * listener. createPaletteViewer creates the control, adds the context menu and the plugin's shared
 * palette preferences, then hands the viewer to setPaletteViewer. setPaletteViewer moves the
 * listener from the old viewer to the new one and gives it the palette root. Picking a palette
 * entry activates that entry's tool at once rather than leaving it selected. dispose detaches the
 * listener and drops the held references.
 */
package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.PaletteListener;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.swt.widgets.Composite;

public class PaletteViewerProvider {

	private PaletteViewer paletteViewer;
	private PaletteRoot paletteRoot;

	// Activates the chosen tool right away and clears the viewer's active tool.
	private PaletteListener paletteListener = new PaletteListener() {
		public void activeToolChanged(PaletteViewer palette, ToolEntry tool) {
			if (tool != null) {
				Tool t = tool.createTool();
				t.activate();
				// Resetting the viewer's active tool can report the change again with a null
				// entry, which the null check above skips.
				palette.setActiveTool(null);
			}
		}
	};
	private Tool activeTool;
	private ImageEditorPaletteViewerPreferences palettePreferences;
	
	public PaletteViewerProvider(PaletteRoot paletteRoot) {
		this.paletteRoot = paletteRoot;
	}

	protected void configurePaletteViewer(PaletteViewer viewer) {
		PaletteContextMenuProvider rightClickPaletteMenuProvider = new PaletteContextMenuProvider(
				viewer);
		viewer.setContextMenu(rightClickPaletteMenuProvider);

		// Kept in a field only so that dispose can drop the reference.
		palettePreferences = ImageEditorPlugin.getDefault()
				.getImageEditorPaletteViewerPreferences();
		viewer.setPaletteViewerPreferences(palettePreferences);

	}

	public PaletteViewer createPaletteViewer(Composite parent) {
		PaletteViewer viewer = new PaletteViewer();
		viewer.
				setEditPartFactory(new ImageEditorPaletteEditPartFactory());
		viewer.createControl(parent);
		configurePaletteViewer(viewer);
		hookPaletteViewer(viewer);
		return viewer;
	}

	public void setPaletteViewer(PaletteViewer paletteViewer) {
		// Returning early for the same viewer keeps the listener from being registered on it
		// twice.
		if (paletteViewer == this.paletteViewer) {
			return;
		}

		// Detaches from the old viewer first so it stops activating tools for this provider.
		if (this.paletteViewer != null) {
			this.paletteViewer.removePaletteListener(paletteListener);
		}
		this.paletteViewer = paletteViewer;

		if (this.paletteViewer != null) {
			this.paletteViewer.addPaletteListener(paletteListener);
			// A null root leaves the viewer's own root unchanged.
			if (paletteRoot != null) {
				this.paletteViewer.setPaletteRoot(paletteRoot);
			}
		}
	}

	public PaletteViewer getPaletteViewer() {
		return paletteViewer;
	}

	public void setActiveTool(Tool activeTool) {
		this.activeTool = activeTool;
	}

	protected void hookPaletteViewer(PaletteViewer viewer) {
		setPaletteViewer(viewer);
	}
	
	public void dispose() {
		palettePreferences = null;
		// The listener is removed before the viewer reference is cleared, since afterwards the
		// viewer can no longer be reached.
		if(paletteViewer != null)
			paletteViewer.removePaletteListener(paletteListener);
		paletteViewer = null;
		paletteListener = null;
		paletteRoot = null; 
	}

}
