/*
 * Drives the selection tools through the shared test helpers and checks the selection they build
 * and how it clips later painting. Each test opens a white document, picks a tool and feeds it
 * strokes: a modifier mask followed by coordinate pairs. It then reads pixels from the active
 * image or from the document's selection image, where an opaque alpha byte marks a selected pixel.
 * fillAt gives both fill checks the same zero-tolerance red fill, so on the uniform page only the
 * selection can bound it.
 */
package com.jhlabs.ie.tool;

import static com.jhlabs.ie.Jobs.*;
import static com.jhlabs.ie.tool.PaintingToolsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionDocument;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class SelectionToolsTest {

	static void fillAt(int x, int y) {
		// With tolerance 0 on an all-white page, the selection is the only thing that can stop the
		// fill from covering everything.
		pick(FillTool.class).setTolerance(0);
		app().setFgColor(RED);
		stroke(0, x, y);
	}

	@Test
	void areaSelectionLimitsAFillToTheRectangle() {
		CompositionDocument d = open(white(20, 20));
		pick(SelectAreaTool.class);
		// A drag from 5,5 through 10,9 to 15,12 gives width 15 - 5 = 10 and height 12 - 5 = 7, so
		// the middle point does not widen the bounds.
		stroke(0, 5, 5, 10, 9, 15, 12);
		assertEquals(new Rectangle(5, 5, 10, 7), d.getComposition().getSelectedBounds());
		fillAt(8, 8);
		BufferedImage im = d.getActiveImage();
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++)
				assertEquals(x >= 5 && x < 15 && y >= 5 && y < 12 ? RED : WHITE, im.getRGB(x, y), x + "," + y);
	}

	@Test
	void shiftAddsToAndControlSubtractsFromTheAreaSelection() {
		CompositionDocument d = open(white(20, 20));
		pick(SelectAreaTool.class);
		stroke(0, 0, 0, 10, 10);
		// Shift adds the strip from x 10 to 20 and y 0 to 5 to the first square, and the Ctrl drag
		// below cuts a 2x2 hole.
		stroke(InputEvent.SHIFT_DOWN_MASK, 10, 0, 20, 5);
		stroke(InputEvent.CTRL_DOWN_MASK, 2, 2, 4, 4);
		BufferedImage sel = d.getSelection();
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++) {
				// Expected mask: the 10x10 square plus the 10x5 strip to its right, minus the hole
				// from 2,2 to 4,4.
				boolean in = (x < 10 && y < 10 || x >= 10 && y < 5) && !(x >= 2 && x < 4 && y >= 2 && y < 4);
				assertEquals(in, (sel.getRGB(x, y) >>> 24) == 0xff, x + "," + y);
			}
		// The hole lies inside the union, so the bounds stay at 0..20 by 0..10.
		assertEquals(new Rectangle(0, 0, 20, 10), d.getComposition().getSelectedBounds());
		stroke(0, 12, 12, 14, 14);
		assertEquals(new Rectangle(12, 12, 2, 2), d.getComposition().getSelectedBounds(), "a plain drag replaces it");
		stroke(0, 5, 5);
		assertNull(d.getComposition().getSelectedBounds(), "a click selects nothing");
	}

	@Test
	void lassoLimitsAFillToItsInside() {
		CompositionDocument d = open(white(20, 20));
		pick(LassooTool.class);
		stroke(0, 4, 4, 16, 4, 16, 16, 4, 16, 4, 4);
		fillAt(10, 10);
		BufferedImage im = d.getActiveImage();
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++) {
				// Pixels in the bands 3..4 and 16..17 around the lasso edge are checked in neither
				// direction.
				if (x > 4 && x < 16 && y > 4 && y < 16)
					assertEquals(RED, im.getRGB(x, y), "inside " + x + "," + y);
				else if (x < 3 || x > 17 || y < 3 || y > 17)
					assertEquals(WHITE, im.getRGB(x, y), "outside " + x + "," + y);
			}
	}

	@Test
	void metaClicksAddLassoCornersUntilOneLandsOnTheFirst() {
		CompositionDocument d = open(white(20, 20));
		pick(LassooTool.class);
		int meta = InputEvent.META_DOWN_MASK;
		stroke(meta, 4, 4, 16, 4);
		stroke(meta, 16, 16);
		assertNull(d.getComposition().getSelectedBounds(), "still open");
		stroke(meta, 4, 16);
		stroke(meta, 4, 4);
		// Corners 4,4 to 16,16 give bounds 4,4 with size 16 - 4 = 12 both ways.
		assertEquals(new Rectangle(4, 4, 12, 12), d.getComposition().getSelectedBounds());
		assertEquals(0xff, d.getSelection().getRGB(10, 10) >>> 24);
		assertEquals(0, d.getSelection().getRGB(10, 2));
		stroke(meta, 2, 2);
		// A meta click at 2,2 starts a new polygon, and the earlier selection stays until that
		// polygon closes on 2,2 again.
		assertEquals(new Rectangle(4, 4, 12, 12), d.getComposition().getSelectedBounds(), "a first click leaves the polygon open");
		stroke(meta, 8, 2);
		stroke(meta, 8, 8);
		stroke(meta, 2, 2);
		assertEquals(new Rectangle(2, 2, 6, 6), d.getComposition().getSelectedBounds());
	}

	@Test
	void selectionLimitsABrushStroke() {
		CompositionDocument d = open(white(100, 100));
		pick(SelectAreaTool.class);
		stroke(0, 40, 0, 60, 100);
		pick(BrushTool.class);
		app().setFgColor(BLACK);
		stroke(0, 10, 50, 30, 50, 50, 50, 70, 50, 90, 50);
		BufferedImage im = d.getActiveImage();
		// Only row 50 is checked: columns 40..59 inside the selected band must be black, and all
		// others white.
		for (int x = 0; x < 100; x++)
			if (x < 40 || x >= 60)
				assertEquals(WHITE, im.getRGB(x, 50), "outside " + x);
			else
				assertEquals(BLACK, im.getRGB(x, 50), "inside " + x);
	}
}
