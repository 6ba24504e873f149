/*
 * Runs the selection actions on small documents and checks the results in two ways: the bounding
 * rectangle from getSelectedBounds, which is null when nothing is selected, and per-pixel strength
 * read from the alpha byte of the selection image. Most tests set a rectangle with select and then
 * run named actions or answer their dialogs. The last test captures the screen twice to see the
 * outline change over time.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class SelectionJobsTest {

	/**
	 * Selection strength at (x, y), from 0 to 255: the unsigned shift brings the alpha byte down
	 * without sign extension, so a top byte of 0xff gives 255, not -1.
	 */
	private static int alpha(CompositionDocument d, int x, int y) {
		return d.getSelection().getRGB(x, y) >>> 24;
	}

	@Test
	void selectAllThenNone() {
		CompositionDocument d = open(20, 16, 0xff808080);
		act("selectAll");
		assertEquals(new Rectangle(0, 0, 20, 16), d.getComposition().getSelectedBounds());
		act("selectNone");
		assertNull(d.getComposition().getSelectedBounds());
	}

	@Test
	void selectInverseSwapsInsideAndOutside() {
		CompositionDocument d = open(20, 16, 0xff808080);
		select(d, new Rectangle(4, 4, 6, 5));
		act("selectInverse");
		// (5,5) lay inside the 6 by 5 rectangle at (4,4) and is now fully outside, while the
		// corner (0,0) becomes fully selected.
		assertEquals(0, alpha(d, 5, 5));
		assertEquals(255, alpha(d, 0, 0));
		// Because the inverse reaches the image corners, its bounds are the whole 20 by 16 image.
		assertEquals(new Rectangle(0, 0, 20, 16), d.getComposition().getSelectedBounds());
	}

	@Test
	void growAndShrinkMoveTheEdgeByAPixel() {
		CompositionDocument d = open(20, 16, 0xff808080);
		select(d, new Rectangle(5, 5, 6, 6));
		act("growSelection");
		// Growing by one pixel moves each edge out by one, so 6 by 6 at (5,5) becomes 8 by 8 at
		// (4,4).
		assertEquals(new Rectangle(4, 4, 8, 8), d.getComposition().getSelectedBounds());
		act("shrinkSelection");
		act("shrinkSelection");
		// Two shrinks take two pixels off each side of 8 by 8 at (4,4), giving 4 by 4 at (6,6).
		assertEquals(new Rectangle(6, 6, 4, 4), d.getComposition().getSelectedBounds());
	}

	@Test
	void featherSoftensTheEdgeWithTheChosenRadius() throws Exception {
		CompositionDocument d = open(20, 16, 0xff808080);
		select(d, new Rectangle(5, 5, 8, 6));
		actLater("featherSelection");
		// Cancelling the first feather dialog must leave the hard edge, so the pixel just left of
		// the selection stays unselected.
		click(dialog(), "Cancel");
		assertEquals(0, alpha(d, 4, 8));
		actLater("featherSelection");
		Window dialog = dialog();
		// Radius 3 softens the edge both ways: the old edge column at x 5 becomes partly selected,
		// and x 3, two pixels outside, gains some selection.
		final JSlider slider = find(dialog, JSlider.class, 0);
		edt(() -> slider.setValue(3));
		click(dialog, "OK");
		int edge = alpha(d, 5, 8);
		assertTrue(edge > 0 && edge < 255, "edge alpha " + edge);
		assertTrue(alpha(d, 3, 8) > 0, "feathered outside the old edge");
	}

	@Test
	void floatLiftsTheSelectedPixelsIntoAFloatingLayer() {
		CompositionDocument d = open(20, 16, 0xff00ff00);
		select(d, new Rectangle(2, 3, 4, 5));
		act("floatSelection");
		Composition c = d.getComposition();
		assertTrue(c.hasFloatingSelection());
		// The floating layer is cut to the selection's size, 4 pixels wide, and its first pixel is
		// the green taken from (2,3).
		assertEquals(4, c.getFloatingLayer().getImage().getWidth());
		assertEquals(0xff00ff00, c.getFloatingLayer().getImage().getRGB(0, 0));
		// While a floating selection exists, floating again is disabled.
		assertFalse(enabled("floatSelection"));
	}

	@Test
	void selectionFromAlphaSelectsTheOpaquePixels() {
		BufferedImage image = new BufferedImage(20, 16, BufferedImage.TYPE_INT_ARGB);
		// An opaque band covering x 3 to 11 and y 6 to 8 gives bounds of 9 by 3 at (3,6); the rest
		// of the ARGB image stays transparent.
		for (int y = 6; y < 9; y++)
			for (int x = 3; x < 12; x++)
				image.setRGB(x, y, 0xff112233);
		CompositionDocument d = DesktopProgram.open(image);
		act("selectionFromAlpha");
		assertEquals(new Rectangle(3, 6, 9, 3), d.getComposition().getSelectedBounds());
	}

	@Test
	void fillSelectionPaintsTheForegroundColourInsideOnly() {
		CompositionDocument d = open(20, 16, 0xffffffff);
		// The foreground colour is set on the running program, and that is the colour the fill
		// paints with.
		DesktopProgram.start().setFgColor(0xffff0000);
		select(d, new Rectangle(2, 2, 3, 3));
		act("fillSelection");
		BufferedImage image = d.getComposition().getCompositeImage();
		assertEquals(0xffff0000, image.getRGB(3, 3));
		// (6,6) lies outside the 3 by 3 rectangle at (2,2), so it keeps the document's white.
		assertEquals(0xffffffff, image.getRGB(6, 6));
		assertTrue(d.isChanged());
	}

	@Test
	void arrowKeysNudgeTheSelection() {
		CompositionDocument d = open(20, 16, 0xff808080);
		select(d, new Rectangle(4, 4, 3, 3));
		CompositionView view = view();
		edt(() -> {
			// What the view does with a key press while it has the focus.
			SwingUtilities.processKeyBindings(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
			SwingUtilities.processKeyBindings(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		});
		// Right moves x from 4 to 5 and up moves y from 4 to 3, while the size stays 3 by 3.
		assertEquals(new Rectangle(5, 3, 3, 3), d.getComposition().getSelectedBounds());
	}

	@Test
	void marchingAntsMoveAlongTheSelectionEdge() throws Exception {
		CompositionDocument d = open(new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB));
		select(d, new Rectangle(4, 4, 20, 20));
		CompositionView view = view();
		Robot robot = new Robot();
		// Two captures, 1.2 seconds apart, of a 40-pixel screen row along the top edge, starting
		// at image (6,4) mapped to view coordinates by xToX and yToY.
		int[][] edge = new int[2][];
		for (int i = 0; i < 2; i++) {
			Thread.sleep(1200);
			Point p = view.getLocationOnScreen();
			edge[i] = robot.createScreenCapture(new Rectangle(p.x + view.xToX(6), p.y + view.yToY(4), 40, 1)).getRGB(0, 0, 40, 1, null, 0, 40);
		}
		java.util.Set colours = new java.util.HashSet();
		for (int x = 0; x < 40; x++)
			colours.add(Integer.valueOf(edge[0][x] & 0xffffff));
		assertEquals(new java.util.HashSet(java.util.Arrays.asList(new Integer[] { Integer.valueOf(0), Integer.valueOf(0xffffff) })), colours);
		assertFalse(java.util.Arrays.equals(edge[0], edge[1]), "the ants march");
	}
}
