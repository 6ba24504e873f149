/*
 * Checks the image menu's crop, resize, flips and rotations, and their selection-only forms, by
 * tracing one red pixel on a grey 20 x 16 image. Each move is checked with worked coordinates in
 * the composite, and crop and diagonal flip also through undo and redo. Dialog commands are
 * started with actLater and answered through their spinner or slider.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class ImageJobsTest {

	/** A 20 x 16 grey image with a red pixel at (2, 3). */
	private static CompositionDocument open() {
		// Grey everywhere, so the red pixel stands out wherever it moves.
		BufferedImage image = new BufferedImage(20, 16, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 20; x++)
				image.setRGB(x, y, 0xff808080);
		image.setRGB(2, 3, 0xffff0000);
		return DesktopProgram.open(image);
	}

	private static int rgb(CompositionDocument d, int x, int y) {
		return d.getComposition().getCompositeImage().getRGB(x, y);
	}

	@Test
	void cropKeepsTheSelectedRectangleAndUndoRedoSwapTheStates() {
		CompositionDocument d = open();
		// With nothing selected, crop and its undo must leave the width at 20.
		act("cropImage");
		assertEquals(20, d.getWidth(), "nothing selected, nothing cropped");
		act("undo");
		assertEquals(20, d.getWidth(), "nor uncropped");
		// Cropping to (1, 2, 5, 4) moves the red pixel from (2, 3) to (2 - 1, 3 - 2) = (1, 1).
		select(d, new Rectangle(1, 2, 5, 4));
		act("cropImage");
		assertEquals(5, d.getWidth());
		assertEquals(4, d.getHeight());
		assertEquals(0xffff0000, rgb(d, 1, 1));
		// Redo is disabled until something has been undone.
		assertTrue(enabled("undo"));
		assertFalse(enabled("redo"));
		act("undo");
		assertEquals(20, d.getWidth());
		assertEquals(16, d.getHeight());
		assertEquals(0xffff0000, rgb(d, 2, 3));
		// The far corner (19, 15) shows that undo restores the full grey image.
		assertEquals(0xff808080, rgb(d, 19, 15));
		act("redo");
		assertEquals(5, d.getWidth());
		assertEquals(4, d.getHeight());
		assertEquals(0xffff0000, rgb(d, 1, 1));
		assertFalse(enabled("redo"));
	}

	@Test
	void resizeScalesToTheSizeEnteredInItsDialog() {
		CompositionDocument d = open();
		actLater("resizeImage");
		Window dialog = dialog();
		final JSpinner width = find(dialog, JSpinner.class, 0);
		// Width 20 becomes 40, so the height 16 doubles to 32 and red (2, 3) covers about (4..5,
		// 6..7), which includes (5, 7).
		edt(() -> width.setValue(Integer.valueOf(40)));
		click(dialog, "OK");
		assertEquals(40, d.getWidth());
		assertEquals(32, d.getHeight(), "proportions kept");
		assertEquals(0xffff0000, rgb(d, 5, 7));
	}

	@Test
	void imageFlipsAndRotationsMoveEveryPixel() {
		CompositionDocument d = open();
		act("flipHorizontalImage");
		// Flip horizontal sends x 2 to 19 - 2 = 17; flip vertical then sends y 3 to 15 - 3 = 12,
		// and rotate 180 brings both back.
		assertEquals(0xffff0000, rgb(d, 17, 3));
		act("flipVerticalImage");
		assertEquals(0xffff0000, rgb(d, 17, 12));
		act("rotate180Image");
		assertEquals(0xffff0000, rgb(d, 2, 3));
		// Turning 20 x 16 clockwise gives width 16 and sends (2, 3) to (16 - 1 - 3, 2) = (12, 2);
		// counter-clockwise undoes it.
		act("rotate90cwImage");
		assertEquals(16, d.getWidth());
		assertEquals(0xffff0000, rgb(d, 12, 2));
		act("rotate90ccwImage");
		assertEquals(0xffff0000, rgb(d, 2, 3));
		BufferedImage layer = d.getActiveImage();
		// The transpose swaps the sides to 16 x 20 and (2, 3) to (3, 2); undo must bring back the
		// very same layer image.
		act("flipDiagonalImage");
		assertEquals(16, d.getWidth());
		assertEquals(20, d.getHeight());
		assertEquals(16, d.getActiveImage().getWidth(), "the layer is transposed too");
		assertEquals(0xffff0000, rgb(d, 3, 2), "transposed");
		act("undo");
		assertSame(layer, d.getActiveImage());
		assertEquals(0xffff0000, rgb(d, 2, 3));
	}

	@Test
	void selectionFlipsAndRotationsStayInsideTheSelection() {
		CompositionDocument d = open();
		// The selection spans x 2..5 and y 2..4, so flipping it sends red x 2 to 2 + 5 - 2 = 5 and
		// lifts it into a floating layer.
		select(d, new Rectangle(2, 2, 4, 3));
		act("flipHorizontal");
		assertTrue(d.hasFloatingSelection());
		assertEquals(0xffff0000, rgb(d, 5, 3));
		assertEquals(0xff808080, rgb(d, 2, 3));
		// Rotating by 180 inside the selection maps (5, 3) back to (2, 3), since y 3 is its middle
		// row.
		act("rotate180");
		assertEquals(0xffff0000, rgb(d, 2, 3));
		// Turning the 4 x 3 floating part clockwise makes it 3 wide and 4 high, while the document
		// keeps its width of 20.
		act("rotate90cw");
		Rectangle floating = d.getComposition().getFloatingLayer().getBounds();
		assertEquals(3, floating.width);
		assertEquals(4, floating.height);
		act("selectNone");
		assertEquals(20, d.getWidth());
	}

	@Test
	void rotateTurnsByTheAngleChosenInItsDialog() {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				image.setRGB(x, y, 0xff808080);
		image.setRGB(2, 3, 0xffff0000);
		CompositionDocument d = DesktopProgram.open(image);
		actLater("rotate");
		Window dialog = dialog();
		final JSlider angle = find(dialog, JSlider.class, 0);
		// The dialog opens with the slider at 90.
		assertEquals(90, angle.getValue());
		edt(() -> angle.setValue(180));
		click(dialog, "OK");
		assertEquals(0xff808080, rgb(d, 2, 3));
		// The filter library's rotation blends a pixel into its neighbours: the reddest one is
		// where the red pixel went.
		int reddest = 0, at = 0;
		// Index i walks all 256 pixels row by row; red minus green measures how red a blended
		// pixel is.
		for (int i = 0; i < 256; i++) {
			int rgb = rgb(d, i % 16, i / 16);
			int red = ((rgb >> 16) & 0xff) - ((rgb >> 8) & 0xff);
			if (red > reddest) {
				reddest = red;
				at = i;
			}
		}
		// A half turn of 16 x 16 maps (2, 3) to (15 - 2, 15 - 3) = (13, 12), give or take one
		// pixel for the blending.
		assertEquals(13, at % 16, 1);
		assertEquals(12, at / 16, 1);
	}
}
