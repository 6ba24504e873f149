/*
 * Tests the fill, brush and text tools by painting on small images and checking the image pixels,
 * the composite, and undo and redo. The document is opened on the given image, and the tests read
 * that same image object afterwards, so painting shows up in it directly. stroke takes modifiers
 * followed by x, y pairs. The fill tests change tolerance and pattern mode on the tool that pick
 * returns, then set them back at the end because later tests pick the same tool.
 */
package com.jhlabs.ie.tool;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionView;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class PaintingToolsTest {
	static final int WHITE = 0xffffffff, RED = 0xffff0000, BLACK = 0xff000000;

	static BufferedImage white(int w, int h) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// Writes white into all w*h pixels at once through the raster's int data elements.
		image.getRaster().setDataElements(0, 0, w, h, fill(w * h, WHITE));
		return image;
	}

	static int[] fill(int n, int rgb) {
		int[] a = new int[n];
		Arrays.fill(a, rgb);
		return a;
	}

	static int[] pixels(BufferedImage im) {
		// Copies the raster's int pixels in row order, so arrays taken before and after a step can
		// be compared.
		return (int[]) im.getRaster().getDataElements(0, 0, im.getWidth(), im.getHeight(), null);
	}

	@Test
	void fillPaintsTheConnectedRegionOnlyAndUndoRestoresIt() {
		BufferedImage im = white(20, 20);
		for (int y = 0; y < 20; y++)
			im.setRGB(10, y, BLACK);
		// With tolerance 0, the off-white pixel at (3,3) must be left out of the fill.
		im.setRGB(3, 3, 0xfff8f8f8);
		CompositionDocument d = open(im);
		int[] before = pixels(im);
		pick(FillTool.class).setTolerance(0);
		app().setFgColor(RED);
		stroke(0, 2, 2);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++) {
				// Column 10 stays black, the right half white and (3,3) off-white, while
				// everything else left of the wall turns red.
				int expected = x == 10 ? BLACK : x > 10 ? WHITE : x == 3 && y == 3 ? 0xfff8f8f8 : RED;
				assertEquals(expected, im.getRGB(x, y), x + "," + y);
				assertEquals(expected, d.getComposition().getCompositeImage().getRGB(x, y), x + "," + y);
			}
		int[] after = pixels(im);
		stroke(0, 2, 2);
		assertArrayEquals(after, pixels(im), "filling with the colour already there changes nothing");
		// Two undos go back past both fills to the original pixels.
		act("undo");
		act("undo");
		assertArrayEquals(before, pixels(im));
		act("redo");
		assertArrayEquals(after, pixels(im));
	}

	@Test
	void fillToleranceTakesInNearColoursButNotFarOnes() {
		BufferedImage im = white(20, 20);
		im.setRGB(3, 3, 0xfff8f8f8);
		for (int y = 0; y < 20; y++)
			im.setRGB(10, y, 0xffc0c0c0);
		open(im);
		// Tolerance 16 takes in 0xf8f8f8, which is 7 from white per channel, but not 0xc0c0c0,
		// which is 63 away, so the grey column walls the fill off.
		pick(FillTool.class).setTolerance(16);
		app().setFgColor(RED);
		stroke(0, 2, 2);
		assertEquals(RED, im.getRGB(3, 3));
		assertEquals(0xffc0c0c0, im.getRGB(10, 7));
		assertEquals(WHITE, im.getRGB(15, 7));
		// Tolerance is reset because later tests pick the same tool.
		pick(FillTool.class).setTolerance(0);
	}

	@Test
	void patternFillTilesTheShiftClickedImage() {
		BufferedImage pattern = white(2, 2);
		pattern.setRGB(0, 0, RED);
		pattern.setRGB(1, 1, BLACK);
		open(pattern);
		FillTool fill = pick(FillTool.class);
		fill.setFillWithPattern(true);
		// With pattern fill on, a shift-click takes the open image as the pattern without painting
		// it.
		stroke(InputEvent.SHIFT_DOWN_MASK, 0, 0);
		assertEquals(RED, pattern.getRGB(0, 0), "a shift-click only picks the pattern");
		BufferedImage im = white(6, 6);
		CompositionDocument d = open(im);
		// The fill tiles the 2 by 2 pattern from the image origin, so pixel (x, y) matches pattern
		// pixel (x mod 2, y mod 2) wherever the click lands.
		stroke(0, 3, 3);
		fill.setFillWithPattern(false);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 6; x++)
				assertEquals(pattern.getRGB(x % 2, y % 2), im.getRGB(x, y), x + "," + y);
	}

	@Test
	void brushStrokeChangesThePixelsUnderItAndUndoRedoSwapsThem() {
		CompositionDocument d = open(white(100, 100));
		BufferedImage im = d.getActiveImage();
		int[] before = pixels(im);
		pick(BrushTool.class);
		app().setFgColor(BLACK);
		// A horizontal stroke along y 50, from x 20 to 80 in steps of 10.
		stroke(0, 20, 50, 30, 50, 40, 50, 50, 50, 60, 50, 70, 50, 80, 50);
		// r is half the brush width plus one, the margin beyond which no pixel may change.
		int r = ((BrushTool) app().getTool()).getBrush().getWidth() / 2 + 1;
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 100; x++) {
				boolean near = Math.abs(y - 50) <= r && x >= 20 - r && x <= 80 + r;
				if (!near)
					assertEquals(WHITE, im.getRGB(x, y), "off the stroke " + x + "," + y);
				else if (y == 50 && x >= 20 && x <= 75)
					assertNotEquals(WHITE, im.getRGB(x, y), "on the stroke " + x + "," + y);
			}
		// Masking off the alpha byte keeps only the colour, which must be black at the centre and
		// at 3 pixels off the line.
		assertEquals(0, im.getRGB(50, 50) & 0xffffff, "the brush centre is fully painted");
		assertEquals(0, im.getRGB(50, 53) & 0xffffff, "only the outer pixel of the 5-pixel brush is soft");
		assertEquals(im.getRGB(50, 50), d.getComposition().getCompositeImage().getRGB(50, 50));
		int[] after = pixels(im);
		act("undo");
		assertArrayEquals(before, pixels(im));
		assertEquals(WHITE, d.getComposition().getCompositeImage().getRGB(50, 50));
		act("redo");
		assertArrayEquals(after, pixels(im));
	}

	@Test
	void textToolPutsTheTypedTextOnTheImage() throws Exception {
		CompositionDocument d = open(white(120, 60));
		pick(TextTool.class);
		app().setFgColor(BLACK);
		CompositionView v = view();
		int x = v.xToX(10), y = v.yToY(40);
		// The press is sent on the event thread, and the test waits for it.
		edt(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
		// the release opens the modal text dialog: it is not waited for
		EventQueue.invokeLater(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
		Window dialog = window(titled("Text"));
		edt(() -> find(dialog, JTextField.class, 0).setText("HI"));
		click(dialog, "OK");
		// Confirmed text is added as a floating selection, not yet part of the layer.
		assertTrue(d.getComposition().hasFloatingSelection(), "the text floats");
		int[] shown = pixels(d.getComposition().getCompositeImage());
		assertTextAt(d.getComposition().getCompositeImage());
		// Dropping the float writes it into the layer, which must then match what the composite
		// showed.
		d.getComposition().dropFloatingSelection();
		assertTextAt(d.getActiveImage());
		assertArrayEquals(shown, pixels(d.getActiveImage()), "dropped where it was shown");
	}

	/** Dark ink lies only in the box over the baseline that starts at (10, 40). */
	static void assertTextAt(BufferedImage im) {
		int inked = 0;
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++) {
				// Any pixel that is not pure white counts as ink, anti-aliased edges included.
				boolean ink = (im.getRGB(x, y) & 0xffffff) != 0xffffff;
				if (ink)
					inked++;
				// Ink may lie only at x 10 or beyond, and below y 10 but above the baseline at 40.
				assertTrue(!ink || x >= 10 && y < 40 && y > 10, "ink outside the text box at " + x + "," + y);
			}
		// More than 50 inked pixels shows the text was drawn at all.
		assertTrue(inked > 50, "text pixels: " + inked);
	}
}
