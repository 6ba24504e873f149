/*
 * Drives the edit and view menu commands through Jobs as a user would: cut, copy, paste, clear,
 * zoom, grid and selection display. Most tests build a white 20 x 20 image with a red square,
 * select part of it with the select-area tool, run a command by name and then read pixels from the
 * active layer or the composite. Jobs.act runs the action on the event thread and then flushes the
 * queue, so each assertion sees the command's finished result.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.tool.SelectAreaTool;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class EditJobsTest {

	/**
	 * The red square covers x and y from 2 to 5, so a drag from (2, 2) to (6, 6) selects exactly
	 * its 4 x 4 pixels, as the copy test's width of 4 confirms.
	 */
	private static CompositionDocument redSquare() {
		CompositionDocument doc = open(20, 20, 0xffffffff);
		for (int y = 2; y < 6; y++)
			for (int x = 2; x < 6; x++)
				doc.getActiveImage().setRGB(x, y, 0xffff0000);
		return doc;
	}

	/**
	 * Clicks the select-area tool in the toolbox, then drags with no modifier keys from the first
	 * image point to the second.
	 */
	private static void select(int x1, int y1, int x2, int y2) {
		pick(SelectAreaTool.class);
		stroke(0, x1, y1, x2, y2);
	}

	/**
	 * Reads the program's own clipboard field; the cast fails if the transfer data is not a
	 * BufferedImage.
	 */
	private static BufferedImage clipboard() throws Exception {
		return (BufferedImage) CompositionApplication.clipboard.getContents(null).getTransferData(DataFlavor.imageFlavor);
	}

	@Test
	void cutLeavesAHoleAndPasteFloatsItBackInPlace() {
		CompositionDocument doc = redSquare();
		select(2, 2, 6, 6);
		act("cut");
		// After cut, the hole is fully transparent (0), not the white around it.
		assertEquals(0, doc.getActiveImage().getRGB(3, 3));
		assertTrue(enabled("paste"));
		act("paste");
		assertTrue(doc.hasFloatingSelection());
		act("selectNone");
		// Dropping the floating paste leaves a second layer that is active: the red is back at (3,
		// 3), while (7, 7) on that new layer stays empty.
		assertEquals(2, doc.getNumLayers(), "pasted into a layer of its own");
		assertEquals(0xffff0000, doc.getActiveImage().getRGB(3, 3));
		assertEquals(0, doc.getActiveImage().getRGB(7, 7));
		assertEquals(0xffff0000, doc.getCompositeImage().getRGB(3, 3));
	}

	@Test
	void pasteOfAClipboardImageThatCannotBeReadSaysSoAndChangesNothing() {
		CompositionDocument doc = redSquare();
		// The entry claims the image flavor but throws when read, so paste stays enabled and can
		// only fail once it runs.
		Transferable unreadable = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws IOException {
				throw new IOException("the image is gone");
			}
		};
		CompositionApplication.clipboard.setContents(unreadable, null);
		// actLater, because the error appears in a modal dialog that would block a waiting call.
		actLater("paste");
		Window dialog = dialog();
		assertEquals("Can't complete the last command (The clipboard holds no image that can be pasted)", find(dialog, JOptionPane.class, 0).getMessage());
		click(dialog, "OK");
		assertEquals(1, doc.getNumLayers());
	}

	@Test
	void copyTakesTheActiveLayerAndCopyMergedAllVisibleLayers() throws Exception {
		CompositionDocument doc = redSquare();
		act("newLayer");
		doc.getActiveImage().setRGB(3, 3, 0xff0000ff);
		// The pixel was written straight into the layer image, so a full update is bracketed
		// before anything copies from the composite.
		doc.startUpdate();
		doc.updateAll();
		doc.endUpdate();
		doc.setActiveLayer(doc.getComposition().getBottomLayer());
		select(2, 2, 6, 6);
		act("copy");
		// Copy covers 4 pixels from image x = 2, so clipboard (1, 1) is image (3, 3): red from the
		// bottom layer alone, blue once copyMerged includes the layer above, while (0, 0) = image
		// (2, 2) shows only red.
		assertEquals(4, clipboard().getWidth());
		assertEquals(0xffff0000, clipboard().getRGB(1, 1));
		act("copyMerged");
		assertEquals(0xff0000ff, clipboard().getRGB(1, 1));
		assertEquals(0xffff0000, clipboard().getRGB(0, 0));
	}

	@Test
	void clearEmptiesTheSelectionOnlyAndNeedsOne() {
		CompositionDocument doc = redSquare();
		// With nothing selected, clear is disabled.
		assertFalse(enabled("clear"));
		assertFalse(doc.hasSelection());
		// The selection from (3, 3) overlaps the square's corner: clear empties (5, 5) in the red
		// and (9, 9) in the white, while (2, 2) and (12, 12) lie outside it and keep their
		// colours.
		select(3, 3, 10, 10);
		act("clear");
		assertEquals(0, doc.getActiveImage().getRGB(5, 5));
		assertEquals(0, doc.getActiveImage().getRGB(9, 9));
		assertEquals(0xffff0000, doc.getActiveImage().getRGB(2, 2));
		assertEquals(0xffffffff, doc.getActiveImage().getRGB(12, 12));
	}

	@Test
	void zoomStepsSetTheScaleAndStopAtSixteen() {
		open(40, 40, 0xffffffff);
		// zoomIn at 16 stays at 16, zoomOut halves it to 8, and from 1 zoomIn gives 2, making the
		// 40-pixel image 80 pixels wide in the view.
		act("zoom-16");
		assertEquals(16f, view().getScale());
		act("zoomIn");
		assertEquals(16f, view().getScale());
		act("zoomOut");
		assertEquals(8f, view().getScale());
		act("zoom-1");
		act("zoomIn");
		assertEquals(2f, view().getScale());
		assertEquals(80, view().getPreferredSize().width);
		// the window fits itself to the view; the user makes it larger again
		assertTrue(app().getCurrentDocumentWindow().getWidth() < 400);
		// Resized on the event thread, then flushed so zoomToFit reads the frame's new size.
		edt(() -> ((JInternalFrame) app().getCurrentDocumentWindow()).setSize(400, 400));
		DesktopProgram.flush();
		act("zoomToFit");
		// At 8 the 40-pixel image takes 320 pixels and fits in 400; at 16 it would take 640.
		assertEquals(8f, view().getScale(), "the largest step that fits the 400-pixel window");
	}

	@Test
	void gridAndShowSelectionToggle() {
		CompositionDocument doc = redSquare();
		assertFalse(view().getShowGrid());
		act("showGrid");
		assertTrue(view().getShowGrid());
		act("showGrid");
		assertFalse(view().getShowGrid());
		select(10, 10, 15, 15);
		act("showSelection");
		// The unsigned shift by 24 leaves only alpha: 0 at (3, 3) outside the 10..15 selection,
		// non-zero at (12, 12) inside it, and the red returns when the toggle is turned off.
		assertEquals(0, doc.getCompositeImage().getRGB(3, 3) >>> 24, "only the selection mask shows");
		assertNotEquals(0, doc.getCompositeImage().getRGB(12, 12) >>> 24);
		act("showSelection");
		assertEquals(0xffff0000, doc.getCompositeImage().getRGB(3, 3));
	}
}
