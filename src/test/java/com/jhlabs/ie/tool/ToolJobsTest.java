/*
 * Exercises painting and editing tools one by one through the shared helpers. A test opens a
 * document filled with one ARGB colour, picks the tool, sometimes opens its property dialog,
 * strokes across the image and reads back pixels of the active layer or the application's colours.
 * properties checks that the Edit-menu dialog holds the expected customizer and then disposes it
 * on the event thread. layer fetches the active layer's image afresh at each call. Several tests
 * change application-wide state, such as colours, brush rate and opacity, or the gradient's repeat
 * flag, and the last two are put back before the test ends.
 */
package com.jhlabs.ie.tool;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.beans.PropertySheet;
import com.jhlabs.ie.Brush;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionView;
import com.jhlabs.ie.ImageTool;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class ToolJobsTest {

	/** Opens the current tool's property dialog from the Edit menu; it must hold the customizer. */
	private static void properties(Class customizer) {
		act("toolProperties");
		Window dialog = window(holding(customizer));
		// Disposal runs on the event thread, where the dialog was created.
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
		// Only the alpha byte is checked: after erasing it must fall below half opacity on the
		// stroked row, while row 5 keeps the opaque red.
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
		// The shift click sets 5,20 as the source, so painting at 30..32 on row 20 copies green.
		// Row 5 is untouched and stays blue.
		assertEquals(0xff00ff00, layer(doc).getRGB(31, 20));
		assertEquals(0xff0000ff, layer(doc).getRGB(31, 5));
	}

	@Test
	void dodgeLightensAndHasNoProperties() {
		CompositionDocument doc = open(40, 40, 0xff646464);
		pick(DodgeTool.class);
		// Dodge offers no property dialog, so the menu action is disabled.
		assertFalse(enabled("toolProperties"));
		stroke(0, 5, 10, 20, 10);
		// Grey 0x64 (100) becomes 0x74 (116) on the stroked row, and the row below stays at 100.
		assertEquals(0xff747474, layer(doc).getRGB(12, 10));
		assertEquals(0xff646464, layer(doc).getRGB(12, 11));
	}

	@Test
	void burnDarkens() {
		CompositionDocument doc = open(40, 40, 0xffc8c8c8);
		pick(BurnTool.class);
		stroke(0, 5, 10, 20, 10);
		// Burn takes grey 0xc8 (200) down to 0xb4 (180).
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
		// Only the blue byte of row 30 is sampled, away from the dragged row 10. The
		// black-to-white ramp across 0..39 must read near 0 at the left, around the middle at x
		// 20, and near 255 at the right.
		int left = layer(doc).getRGB(1, 30) & 0xff, mid = layer(doc).getRGB(20, 30) & 0xff, right = layer(doc).getRGB(38, 30) & 0xff;
		assertTrue(left < 20 && mid > 100 && mid < 160 && right > 235, left + " " + mid + " " + right);
		act("toolProperties");
		Window dialog = window(holding(GradientToolCustomizer.class));
		// Repeat is toggled in one customizer, and a second one is then opened to check that it
		// shows the tool's current value.
		click(dialog, "Repeat");
		edt(() -> dialog.dispose());
		act("toolProperties");
		Window again = window(holding(GradientToolCustomizer.class));
		JCheckBox repeat = find(again, JCheckBox.class, b -> "Repeat".equals(b.getText()));
		boolean shown = edt(() -> repeat.isSelected());
		// Clicking Repeat again turns the tool's flag back before the assertion, so a failure
		// still leaves it restored.
		click(again, "Repeat");
		edt(() -> again.dispose());
		assertTrue(shown, "a new customizer shows the tool's repeat setting");
	}

	@Test
	void lineDrawsInTheForegroundColour() {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		app().setFgColor(0xff0000ff);
		pick(LineTool.class);
		properties(ImageTool.DrawingToolCustomizer.class);
		stroke(0, 5, 5, 20, 5, 30, 5);
		assertEquals(0xff0000ff, layer(doc).getRGB(15, 5));
		// The blue byte at 15,5 shows the line colour, and four pixels below it the white is
		// untouched.
		assertEquals(0xffffffff, layer(doc).getRGB(15, 9));
	}

	@Test
	void arrowsDrawALineWithAHead() {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		app().setFgColor(0xff000000);
		pick(ArrowsTool.class);
		properties(ArrowsTool.ArrowToolCustomizer.class);
		stroke(0, 5, 20, 20, 20, 30, 20);
		// A blue byte of 0 on the shaft means the black line was drawn there.
		assertEquals(0, layer(doc).getRGB(12, 20) & 0xff);
		int head = 0;
		// The head is searched just above the line, from x 24 to 29 and y 16 to 18, near the
		// stroke's end at 30; one dark pixel is enough.
		for (int x = 24; x < 30; x++)
			for (int y = 16; y < 19; y++)
				if ((layer(doc).getRGB(x, y) & 0xff) < 128)
					head++;
		assertTrue(head > 0);
		// Four pixels above the shaft, away from the head, stays white.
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
		// Switching to another tool is what commits the warp. The checks below read the layer only
		// after that.
		pick(DropperTool.class);
		// The moved grid point near 20,20 drags the black column aside, while its top end at 20,0
		// stays black.
		assertNotEquals(0xff000000, layer(doc).getRGB(20, 20));
		assertEquals(0xff000000, layer(doc).getRGB(20, 0));
		assertTrue(enabled("flipHorizontal"), "the document is no longer filtering");
	}

	@Test
	void dropperSetsForegroundAndWithControlBackground() {
		CompositionDocument doc = open(40, 40, 0xff123456);
		layer(doc).setRGB(30, 30, 0xff654321);
		pick(DropperTool.class);
		// This drag ends at x 45, past the 40-pixel-wide image. The foreground still ends as the
		// fill colour.
		stroke(0, 5, 5, 45, 5);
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
	void brushPropertySheetValuesAreKeptAndTheAirbrushDabsWhereThePointerRests() throws Exception {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		app().setFgColor(0xff000000);
		Brush brush = pick(BrushTool.class).getBrush();
		act("toolProperties");
		Window dialog = window(holding(BrushToolCustomizer.class));
		click(dialog, "Advanced");
		Window advanced = window(holding(PropertySheet.class));
		// The second slider on the advanced property sheet is the one set as opacity here.
		JSlider opacity = find(find(advanced, PropertySheet.class, 0), JSlider.class, 1);
		// the sheet's 53% stays 0.53 (the customizer's sliders must not write back 52)
		edt(() -> opacity.setValue(53));
		// Read right after the change, so later slider moves do not affect the 0.53 that is
		// checked.
		float kept = brush.getOpacity();
		// a press held for half a second at 30% opacity: the airbrush dabs over the press point
		// (one dab alone leaves it light)
		edt(() -> opacity.setValue(30));
		// A non-zero rate lets the brush keep dabbing while the press is held during the
		// half-second sleep.
		brush.setRate(10);
		CompositionView v = view();
		// The mouse events are dispatched at the values xToX and yToY give for 20, so the dabs
		// land at layer pixel 20,20.
		int x = v.xToX(20), y = v.yToY(20);
		edt(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
		Thread.sleep(500);
		edt(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
		// Rate and opacity are put back and both windows closed before any assertion, so a failure
		// leaves no open dialog or changed brush behind.
		brush.setRate(0);
		edt(() -> opacity.setValue(100));
		edt(() -> advanced.dispose());
		edt(() -> dialog.dispose());
		assertEquals(0.53f, kept);
		// One dab at 30% would leave the blue byte of white above 0x80; only repeated dabs bring
		// it below.
		assertTrue((layer(doc).getRGB(20, 20) & 0xff) < 0x80, "the airbrush darkened the resting point");
	}

	@Test
	void zoomToolClickZoomsInAndControlClickOut() {
		open(40, 40, 0xffffffff);
		pick(ZoomTool.class);
		// The zoom tool starts at scale 4. A click doubles it to 8, and a Ctrl click halves it
		// back.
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
		// Selects 5,5 to 15,15, which is exactly the red square.
		stroke(0, 5, 5, 10, 10, 15, 15);
		pick(ArrowTool.class);
		assertFalse(enabled("toolProperties"));
		// The drag from 10,10 to 30,30 moves the selection by 20 each way, to 25..35.
		stroke(0, 10, 10, 20, 20, 30, 30);
		pick(SelectAreaTool.class);
		// 28,28 shows the red from 8,8, the old place 7,7 is left transparent, and 20,30 lies
		// outside the moved square and stays white.
		assertEquals(0xffff0000, layer(doc).getRGB(28, 28));
		assertEquals(0, layer(doc).getRGB(7, 7) >>> 24);
		assertEquals(0xffffffff, layer(doc).getRGB(20, 30));
	}

	@Test
	void arrowToolShiftShearsAlongTheMainAxisAndMovesAFloatWithoutTransform() {
		CompositionDocument doc = open(40, 40, 0xffffffff);
		pick(SelectAreaTool.class);
		stroke(0, 5, 5, 10, 10, 15, 15);
		pick(ArrowTool.class);
		// Meta on the right edge handle shears; Shift keeps the mostly sideways drag sideways
		stroke(InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, 15, 10, 20, 11, 25, 11);
		AffineTransform t = doc.getComposition().getFloatingLayer().getTransform();
		assertEquals(0, t.getShearY());
		assertTrue(t.getShearX() > 0.5, "shear x " + t.getShearX());
		pick(SelectAreaTool.class);
		BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		// Fills the 4x4 raster with 16 opaque red values.
		red.getRaster().setDataElements(0, 0, 4, 4, PaintingToolsTest.fill(16, 0xffff0000));
		// a float with no transform, as the text tool makes it, moves with a drag
		edt(() -> doc.getComposition().addFloatingLayer(red, 30, 30));
		pick(ArrowTool.class);
		// A drag of -10 each way moves the float from 30,30 to 20,20, so after the drop 21,21 is
		// red and 31,31 is white again.
		stroke(0, 31, 31, 26, 26, 21, 21);
		edt(() -> doc.getComposition().dropFloatingSelection());
		assertEquals(0xffff0000, layer(doc).getRGB(21, 21));
		assertEquals(0xffffffff, layer(doc).getRGB(31, 31));
	}
}
