/*
 * Drives the layer actions and the Layers palette the way a user would, then checks the layer
 * stack, the active layer, pixels and the palette's selection. Each test opens a small document
 * filled with one colour and works on the document that open returns, using the Jobs helpers to
 * run actions and to read Swing state on the event thread. Index 0 in the document's layer list is
 * the bottom of the stack, but the palette lists the top layer first, so the tests check both
 * orders.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.layer.Layer;
import com.jhlabs.ie.ui.LayerPanel;

import java.awt.Window;

import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class LayerJobsTest {

	/**
	 * Returns the layer at stack position i, counting from the bottom, cast out of the document's
	 * untyped list.
	 */
	private static Layer layer(CompositionDocument doc, int i) {
		return (Layer) doc.getLayers().get(i);
	}

	@Test
	void newLayerGoesOnTopEmptyAndActiveAndUndoRedoTakeItAwayAndBack() {
		CompositionDocument doc = open(10, 10, 0xffffffff);
		Layer bottom = doc.getActiveLayer();
		act("newLayer");
		assertEquals(2, doc.getNumLayers());
		assertSame(doc.getTopLayer(), doc.getActiveLayer());
		// A new layer is fully transparent, so the sampled pixel reads 0 rather than the white of
		// the layer below.
		assertEquals(0, doc.getActiveLayer().getImage().getRGB(5, 5));
		act("undo");
		assertEquals(1, doc.getNumLayers());
		// Undo must give the active role back to the original layer, not only lower the count.
		assertSame(bottom, doc.getActiveLayer());
		act("redo");
		assertEquals(2, doc.getNumLayers());
	}

	@Test
	void duplicateCopiesThePixelsAndDeleteAndUndoKeepTheActiveLayerSelectedInThePalette() {
		CompositionDocument doc = open(10, 10, 0xff00ff00);
		Layer original = doc.getActiveLayer();
		act("duplicateLayer");
		Layer copy = doc.getActiveLayer();
		assertNotSame(original, copy);
		// Distinct image objects show the pixels were copied rather than shared, so painting one
		// layer cannot change the other.
		assertNotSame(original.getImage(), copy.getImage());
		assertEquals(0xff00ff00, copy.getImage().getRGB(3, 3));
		act("deleteLayer");
		assertEquals(1, doc.getNumLayers());
		assertSame(original, doc.getLayers().get(0));
		LayerPanel panel = palette(LayerPanel.class);
		JList list = find(panel, JList.class, l -> true);
		// Palette state is read through edt so the query runs on the event thread, in order with
		// the palette's own updates.
		assertSame(original, edt(() -> list.getSelectedValue()));
		JSlider opacity = find(panel, JSlider.class, s -> true);
		// After the delete the remaining layer is selected, so the opacity slider must still be
		// enabled.
		assertTrue(edt(() -> opacity.isEnabled()));
		act("undo");
		assertSame(copy, doc.getActiveLayer());
		assertSame(copy, edt(() -> list.getSelectedValue()));
	}

	@Test
	void renameAsksForTheNameAndKeepsItOnOk() {
		CompositionDocument doc = open(10, 10, 0xffffffff);
		// actLater lets the test go on while the rename dialog is open; the field starts with the
		// current name, and the new one is kept only after OK.
		actLater("renameLayer");
		Window dialog = window(titled("Rename Layer"));
		JTextField field = find(dialog, JTextField.class, f -> true);
		assertEquals(doc.getActiveLayer().getName(), field.getText());
		edt(() -> field.setText("Sky"));
		click(dialog, "OK");
		assertEquals("Sky", doc.getActiveLayer().getName());
	}

	@Test
	void moveUpAndDownReorderAndStopAtTheEnds() {
		CompositionDocument doc = open(10, 10, 0xffffffff);
		Layer bottom = doc.getActiveLayer();
		act("newLayer");
		Layer top = doc.getActiveLayer();
		// The new layer is already on top, so moving it up has nowhere to go and the action is
		// disabled.
		assertFalse(enabled("moveLayerUp"));
		act("moveLayerDown");
		assertSame(top, layer(doc, 0));
		// With the layer now at the bottom, neither moving down nor merging down has a layer below
		// to work with.
		assertFalse(enabled("moveLayerDown"));
		assertFalse(enabled("mergeLayerDown"));
		act("moveLayerUp");
		assertSame(bottom, layer(doc, 0));
		assertSame(top, layer(doc, 1));
	}

	@Test
	void aLayerSelectedInThePaletteStaysSelectedAsItMovesUp() {
		CompositionDocument doc = open(10, 10, 0xffffffff);
		Layer bottom = doc.getActiveLayer();
		act("newLayer");
		act("newLayer");
		JList list = find(palette(LayerPanel.class), JList.class, l -> true);
		// With three layers and the top listed first, palette row 2 is the bottom layer; selecting
		// it makes it active.
		edt(() -> list.setSelectedIndex(2));
		act("moveLayerUp");
		assertSame(bottom, layer(doc, 1));
		assertSame(bottom, doc.getActiveLayer());
		// The list selection must follow the moved layer to its new row rather than stay on row 2.
		assertSame(bottom, edt(() -> list.getSelectedValue()));
		act("moveLayerUp");
		assertSame(bottom, doc.getTopLayer());
		// At the top of the stack the layer sits in palette row 0.
		assertEquals(0, (int) edt(() -> list.getSelectedIndex()));
	}

	@Test
	void mergeDownDrawsTheLayerIntoTheOneBelow() {
		CompositionDocument doc = open(10, 10, 0xffffffff);
		Layer bottom = doc.getActiveLayer();
		act("newLayer");
		// Paints one opaque blue pixel straight into the new layer, so only (4,4) differs from the
		// white below.
		doc.getActiveLayer().getImage().setRGB(4, 4, 0xff0000ff);
		act("mergeLayerDown");
		assertEquals(1, doc.getNumLayers());
		assertEquals(0xff0000ff, bottom.getImage().getRGB(4, 4));
		// The neighbour stays white, since the new layer's transparent pixels leave the layer
		// below unchanged.
		assertEquals(0xffffffff, bottom.getImage().getRGB(5, 4));
	}

	@Test
	void layersPaletteListsTopFirstSelectsTheActiveLayerAndSetsOpacity() {
		CompositionDocument doc = open(10, 10, 0xffffffff);
		act("newLayer");
		doc.getActiveLayer().getImage().setRGB(2, 2, 0xffff0000);
		LayerPanel panel = palette(LayerPanel.class);
		JList list = find(panel, JList.class, l -> true);
		JSlider opacity = find(panel, JSlider.class, s -> true);
		assertSame(doc.getTopLayer(), list.getModel().getElementAt(0));
		assertEquals(0, list.getSelectedIndex());
		// Palette row 1 is the bottom layer, index 0 in the document.
		edt(() -> list.setSelectedIndex(1));
		assertSame(layer(doc, 0), doc.getActiveLayer());
		edt(() -> list.setSelectedIndex(0));
		// With the top layer selected again, opacity 0 hides its red dot, so the composite shows
		// the white bottom layer at (2,2).
		edt(() -> opacity.setValue(0));
		assertEquals(0, doc.getTopLayer().getOpacity());
		assertEquals(0xffffffff, doc.getCompositeImage().getRGB(2, 2));
	}
}
