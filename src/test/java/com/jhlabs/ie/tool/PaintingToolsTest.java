package com.jhlabs.ie.tool;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionView;
import com.jhlabs.ie.CompositionWindow;
import com.jhlabs.ie.DesktopProgram;
import com.jhlabs.ie.Tool;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class PaintingToolsTest {
	static final int WHITE = 0xffffffff, RED = 0xffff0000, BLACK = 0xff000000;

	static BufferedImage white(int w, int h) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.getRaster().setDataElements(0, 0, w, h, fill(w * h, WHITE));
		return image;
	}

	static int[] fill(int n, int rgb) {
		int[] a = new int[n];
		Arrays.fill(a, rgb);
		return a;
	}

	/** Opens a document on the image in a window made large enough to show it all, as a user would. */
	static CompositionDocument open(BufferedImage image) {
		CompositionDocument d = DesktopProgram.open(image);
		final CompositionWindow window = (CompositionWindow) DesktopProgram.start().getCurrentDocumentWindow();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window.setSize(400, 400);
					window.validate();
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return d;
	}

	/** Makes the application's own instance of the tool class the current tool. */
	static <T extends Tool> T use(Class<T> c) {
		CompositionApplication app = DesktopProgram.start();
		for (Object t : app.getPluginTools())
			if (t.getClass() == c) {
				app.setTool((Tool) t);
				return c.cast(t);
			}
		throw new AssertionError(c + " not among the tools");
	}

	static CompositionView view() {
		return ((CompositionWindow) DesktopProgram.start().getCurrentDocumentWindow()).getCompositionView();
	}

	/** Presses at the centre of the first image pixel, drags through the others and releases at the last. */
	static void drag(int modifiers, int... xy) {
		CompositionView v = view();
		int half = (int) v.getScale() / 2;
		for (int i = 0; i < xy.length; i += 2) {
			int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
			post(v, id, modifiers | InputEvent.BUTTON1_DOWN_MASK, v.xToX(xy[i]) + half, v.yToY(xy[i + 1]) + half, true);
		}
		post(v, MouseEvent.MOUSE_RELEASED, modifiers, v.xToX(xy[xy.length - 2]) + half, v.yToY(xy[xy.length - 1]) + half, true);
	}

	static void post(final CompositionView v, int id, int mods, int x, int y, boolean wait) {
		final MouseEvent e = new MouseEvent(v, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1);
		Runnable r = new Runnable() {
			public void run() {
				v.dispatchEvent(e);
			}
		};
		if (wait) {
			try {
				EventQueue.invokeAndWait(r);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		} else
			EventQueue.invokeLater(r);
	}

	static int[] pixels(BufferedImage im) {
		return (int[]) im.getRaster().getDataElements(0, 0, im.getWidth(), im.getHeight(), null);
	}

	static void undo(CompositionDocument d, String name) {
		d.getController().getAction(name).actionPerformed(null);
		DesktopProgram.flush();
	}

	@Test
	void fillPaintsTheConnectedRegionOnlyAndUndoRestoresIt() {
		BufferedImage im = white(20, 20);
		for (int y = 0; y < 20; y++)
			im.setRGB(10, y, BLACK);
		im.setRGB(3, 3, 0xfff8f8f8);
		CompositionDocument d = open(im);
		int[] before = pixels(im);
		use(FillTool.class).setTolerance(0);
		DesktopProgram.start().setFgColor(RED);
		drag(0, 2, 2);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++) {
				int expected = x == 10 ? BLACK : x > 10 ? WHITE : x == 3 && y == 3 ? 0xfff8f8f8 : RED;
				assertEquals(expected, im.getRGB(x, y), x + "," + y);
				assertEquals(expected, d.getComposition().getCompositeImage().getRGB(x, y), x + "," + y);
			}
		int[] after = pixels(im);
		drag(0, 2, 2);
		assertArrayEquals(after, pixels(im), "filling with the colour already there changes nothing");
		undo(d, "undo");
		undo(d, "undo");
		assertArrayEquals(before, pixels(im));
		undo(d, "redo");
		assertArrayEquals(after, pixels(im));
	}

	@Test
	void fillToleranceTakesInNearColoursButNotFarOnes() {
		BufferedImage im = white(20, 20);
		im.setRGB(3, 3, 0xfff8f8f8);
		for (int y = 0; y < 20; y++)
			im.setRGB(10, y, 0xffc0c0c0);
		open(im);
		use(FillTool.class).setTolerance(16);
		DesktopProgram.start().setFgColor(RED);
		drag(0, 2, 2);
		assertEquals(RED, im.getRGB(3, 3));
		assertEquals(0xffc0c0c0, im.getRGB(10, 7));
		assertEquals(WHITE, im.getRGB(15, 7));
		use(FillTool.class).setTolerance(0);
	}

	@Test
	void patternFillTilesTheShiftClickedImage() {
		BufferedImage pattern = white(2, 2);
		pattern.setRGB(0, 0, RED);
		pattern.setRGB(1, 1, BLACK);
		open(pattern);
		FillTool fill = use(FillTool.class);
		fill.setFillWithPattern(true);
		drag(InputEvent.SHIFT_DOWN_MASK, 0, 0);
		assertEquals(RED, pattern.getRGB(0, 0), "a shift-click only picks the pattern");
		BufferedImage im = white(6, 6);
		CompositionDocument d = open(im);
		drag(0, 3, 3);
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
		use(BrushTool.class);
		DesktopProgram.start().setFgColor(BLACK);
		drag(0, 20, 50, 30, 50, 40, 50, 50, 50, 60, 50, 70, 50, 80, 50);
		int r = ((BrushTool) DesktopProgram.start().getTool()).getBrush().getWidth() / 2 + 1;
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 100; x++) {
				boolean near = Math.abs(y - 50) <= r && x >= 20 - r && x <= 80 + r;
				if (!near)
					assertEquals(WHITE, im.getRGB(x, y), "off the stroke " + x + "," + y);
				else if (y == 50 && x >= 20 && x <= 75)
					assertNotEquals(WHITE, im.getRGB(x, y), "on the stroke " + x + "," + y);
			}
		assertEquals(0, im.getRGB(50, 50) & 0xffffff, "the brush centre is fully painted");
		assertEquals(im.getRGB(50, 50), d.getComposition().getCompositeImage().getRGB(50, 50));
		int[] after = pixels(im);
		undo(d, "undo");
		assertArrayEquals(before, pixels(im));
		assertEquals(WHITE, d.getComposition().getCompositeImage().getRGB(50, 50));
		undo(d, "redo");
		assertArrayEquals(after, pixels(im));
	}

	@Test
	void textToolPutsTheTypedTextOnTheImage() throws Exception {
		CompositionDocument d = open(white(120, 60));
		use(TextTool.class);
		DesktopProgram.start().setFgColor(BLACK);
		CompositionView v = view();
		post(v, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, v.xToX(10), v.yToY(40), true);
		post(v, MouseEvent.MOUSE_RELEASED, 0, v.xToX(10), v.yToY(40), false);
		JDialog dialog = null;
		while (dialog == null) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Text".equals(((JDialog) w).getTitle()))
					dialog = (JDialog) w;
		}
		final JDialog dlg = dialog;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(dlg, JTextField.class, null).setText("HI");
				find(dlg, AbstractButton.class, "OK").doClick();
			}
		});
		DesktopProgram.flush();
		assertTrue(d.getComposition().hasFloatingSelection(), "the text floats");
		int[] shown = pixels(d.getComposition().getCompositeImage());
		assertTextAt(d.getComposition().getCompositeImage());
		d.getComposition().dropFloatingSelection();
		assertTextAt(d.getActiveImage());
		assertArrayEquals(shown, pixels(d.getActiveImage()), "dropped where it was shown");
	}

	/** Dark ink lies only in the box over the baseline that starts at (10, 40). */
	static void assertTextAt(BufferedImage im) {
		int inked = 0;
		for (int y = 0; y < im.getHeight(); y++)
			for (int x = 0; x < im.getWidth(); x++) {
				boolean ink = (im.getRGB(x, y) & 0xffffff) != 0xffffff;
				if (ink)
					inked++;
				assertTrue(!ink || x >= 10 && y < 40 && y > 10, "ink outside the text box at " + x + "," + y);
			}
		assertTrue(inked > 50, "text pixels: " + inked);
	}

	static <T> T find(java.awt.Container c, Class<T> type, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof java.awt.Container) {
				T t = find((java.awt.Container) child, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
