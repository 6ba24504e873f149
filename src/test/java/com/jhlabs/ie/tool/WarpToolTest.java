package com.jhlabs.ie.tool;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionDocument;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class WarpToolTest {
	@Test
	@Timeout(60)
	void warpChosenBeforeAnyDocumentShowsItsPropertiesAndCanBeLeft() {
		// The application runs with no document open.
		app();
		pick(WarpTool.class);
		act("toolProperties");
		Window dialog = window(holding(WarpTool.WarpToolCustomizer.class));
		edt(() -> dialog.dispose());
		// Leaving the warp tool with no document must not fail.
		pick(DropperTool.class);
	}

	@Test
	@Timeout(60)
	void rubberBandSelectsTheGridPointsInsideItWhenTheSelectionIsOffTheOrigin() {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		BufferedImage im = doc.getActiveImage();
		for (int y = 0; y < 40; y++)
			im.setRGB(20, y, 0xff000000);
		// The selection starts at 10,10, so grid points are placed relative to it, not to the
		// origin.
		select(doc, new Rectangle(10, 10, 20, 20));
		pick(WarpTool.class);
		// a click on a grid point floats the selection; the band then takes the points at
		// x 20 to 26, y 16 to 26 (the selection's grid is 6 steps of 3.33 from 10), and a drag
		// of the one at 20,20 moves them all
		stroke(0, 20, 20);
		stroke(0, 35, 35, 25, 25, 18, 15);
		stroke(0, 21, 21, 23, 21, 25, 21);
		pick(DropperTool.class);
		assertNotEquals(0xff000000, im.getRGB(20, 26), "the lower point moved with the grabbed one");
		// 20,5 lies outside the selection and keeps its black.
		assertEquals(0xff000000, im.getRGB(20, 5));
	}
}
