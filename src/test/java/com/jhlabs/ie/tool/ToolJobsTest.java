package com.jhlabs.ie.tool;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.ImageTool;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class ToolJobsTest {

	/** Opens the current tool's property dialog from the Edit menu; it must hold the customizer. */
	private static void properties(Class customizer) {
		act("toolProperties");
		Window dialog = window(holding(customizer));
		edt(() -> dialog.dispose());
	}

	private static BufferedImage layer(CompositionDocument doc) {
		return doc.getActiveLayer().getImage();
	}

	@Test
	void eraserRemovesAlphaAlongTheStroke() {
		CompositionDocument doc = open(40, 40, 0xffff0000);
		pick(EraserTool.class);
		properties(BrushToolCustomizer.class);
		stroke(0, 10, 20, 20, 20, 30, 20);
		assertTrue((layer(doc).getRGB(20, 20) >>> 24) < 0x80);
		assertEquals(0xffff0000, layer(doc).getRGB(20, 5));
	}

	@Test
	void cloneCopiesFromTheShiftClickedSource() {
		CompositionDocument doc = open(40, 40, 0xff0000ff);
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 12; x++)
				layer(doc).setRGB(x, y, 0xff00ff00);
		pick(CloneTool.class);
		properties(CloneToolCustomizer.class);
		stroke(InputEvent.SHIFT_DOWN_MASK, 5, 20);
		stroke(0, 30, 20, 31, 20, 32, 20);
		assertEquals(0xff00ff00, layer(doc).getRGB(31, 20));
		assertEquals(0xff0000ff, layer(doc).getRGB(31, 5));
	}

	@Test
	void dodgeLightensAndHasNoProperties() {
		CompositionDocument doc = open(40, 40, 0xff646464);
		pick(DodgeTool.class);
		assertFalse(enabled("toolProperties"));
		stroke(0, 5, 10, 20, 10);
		assertEquals(0xff747474, layer(doc).getRGB(12, 10));
		assertEquals(0xff646464, layer(doc).getRGB(12, 11));
	}

	@Test
	void burnDarkens() {
		CompositionDocument doc = open(40, 40, 0xffc8c8c8);
		pick(BurnTool.class);
		stroke(0, 5, 10, 20, 10);
		assertEquals(0xffb4b4b4, layer(doc).getRGB(12, 10));
	}

	@Test
	void gradientRunsFromForegroundToBackground() {
		CompositionDocument doc = open(40, 40, 0xff808080);
		app().setFgColor(0xff000000);
		app().setBgColor(0xffffffff);
		pick(GradientTool.class);
		properties(GradientToolCustomizer.class);
		stroke(0, 0, 10, 20, 10, 39, 10);
		int left = layer(doc).getRGB(1, 30) & 0xff, mid = layer(doc).getRGB(20, 30) & 0xff, right = layer(doc).getRGB(38, 30) & 0xff;
		assertTrue(left < 20 && mid > 100 && mid < 160 && right > 235, left + " " + mid + " " + right);
	}

	@Test
	void lineDrawsInTheForegroundColour() {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		app().setFgColor(0xff0000ff);
		pick(LineTool.class);
		properties(ImageTool.DrawingToolCustomizer.class);
		stroke(0, 5, 5, 20, 5, 30, 5);
		assertEquals(0xff0000ff, layer(doc).getRGB(15, 5));
		assertEquals(0xffffffff, layer(doc).getRGB(15, 9));
	}

	@Test
	void arrowsDrawALineWithAHead() {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		app().setFgColor(0xff000000);
		pick(ArrowsTool.class);
		properties(ArrowsTool.ArrowToolCustomizer.class);
		stroke(0, 5, 20, 20, 20, 30, 20);
		assertEquals(0, layer(doc).getRGB(12, 20) & 0xff);
		int head = 0;
		for (int x = 24; x < 30; x++)
			for (int y = 16; y < 19; y++)
				if ((layer(doc).getRGB(x, y) & 0xff) < 128)
					head++;
		assertTrue(head > 0);
		assertEquals(0xffffffff, layer(doc).getRGB(12, 16));
	}

	@Test
	void warpMovesAGridPointAndCommitsOnToolChange() {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		for (int y = 0; y < 40; y++)
			layer(doc).setRGB(20, y, 0xff000000);
		pick(WarpTool.class);
		properties(WarpTool.WarpToolCustomizer.class);
		stroke(0, 20, 20, 24, 20, 28, 20);
		pick(DropperTool.class);
		assertNotEquals(0xff000000, layer(doc).getRGB(20, 20));
		assertEquals(0xff000000, layer(doc).getRGB(20, 0));
		assertTrue(enabled("flipHorizontal"), "the document is no longer filtering");
	}

	@Test
	void dropperSetsForegroundAndWithControlBackground() {
		CompositionDocument doc = open(40, 40, 0xff123456);
		layer(doc).setRGB(30, 30, 0xff654321);
		pick(DropperTool.class);
		stroke(0, 5, 5);
		stroke(InputEvent.CTRL_DOWN_MASK, 30, 30);
		assertEquals(0xff123456, app().getFgColor());
		assertEquals(0xff654321, app().getBgColor());
	}

	@Test
	void altClickWithTheBrushPicksTheColourAndPaintsNothing() {
		CompositionDocument doc = open(40, 40, 0xff123456);
		app().setFgColor(0xff000000);
		pick(BrushTool.class);
		stroke(InputEvent.ALT_DOWN_MASK, 20, 20);
		assertEquals(0xff123456, app().getFgColor());
		assertEquals(0xff123456, layer(doc).getRGB(20, 20));
	}

	@Test
	void zoomToolClickZoomsInAndControlClickOut() {
		open(40, 40, 0xffffffff);
		pick(ZoomTool.class);
		assertEquals(4f, view().getScale());
		stroke(0, 5, 5);
		assertEquals(8f, view().getScale());
		stroke(InputEvent.CTRL_DOWN_MASK, 5, 5);
		assertEquals(4f, view().getScale());
	}

	@Test
	void arrowToolMovesTheSelectionAndLeavesAHole() {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		for (int y = 5; y < 15; y++)
			for (int x = 5; x < 15; x++)
				layer(doc).setRGB(x, y, 0xffff0000);
		pick(SelectAreaTool.class);
		stroke(0, 5, 5, 10, 10, 15, 15);
		pick(ArrowTool.class);
		assertFalse(enabled("toolProperties"));
		stroke(0, 10, 10, 20, 20, 30, 30);
		pick(SelectAreaTool.class);
		assertEquals(0xffff0000, layer(doc).getRGB(28, 28));
		assertEquals(0, layer(doc).getRGB(7, 7) >>> 24);
		assertEquals(0xffffffff, layer(doc).getRGB(20, 30));
	}
}
