/*
 * Drawing task that also saves the composition's layer structure when created. undo restores the
 * layers, then the pixel memento and tile cache, reporting each restored area, and redo repeats
 * undo.
 */
package com.jhlabs.ie;

import com.jhlabs.util.Memento;

public class ImageTask extends DrawingTask {
	
	private Memento layersMemento;

	public ImageTask(Composition composition) {
		super(composition);
		layersMemento = composition.getLayersMemento();
	}

	public void doTask() {
	}
		
	public void undo() {
		Composition composition = getComposition();
		layersMemento.restore();
		if (memento != null) {
			memento.restore();
			composition.update(saveBounds);
		}
		if (tileCache != null) {
			tileCache.restore();
			composition.update(tileCache.getBounds());
		}
		composition.endUpdate();
	}

	public void redo() {
		undo();
	}

}
