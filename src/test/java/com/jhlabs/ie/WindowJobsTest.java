/*
 * Drives the program's palettes, dialogs and window actions the way a user would, by pressing the
 * mouse, choosing list rows and clicking dialog buttons. It then checks the state these set, such
 * as the foreground colour, the colormap, the tool's brush, the look and feel, window positions
 * and the view scale. Presses go straight to components on the event thread through press; dialogs
 * are found with window and answered with click. Where a test changes lasting program state, as
 * the preferences test does with the look and feel, it puts the state back before it ends.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.tool.BrushTool;
import com.jhlabs.ie.tool.BrushToolCustomizer;
import com.jhlabs.ie.ui.ColorChooser;
import com.jhlabs.ie.ui.ColorSwatches;
import com.jhlabs.ie.ui.ColormapChooser;
import com.jhlabs.ie.ui.GradientEditor;
import com.jhlabs.ie.ui.RGBColorChooser;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.Gradient;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class WindowJobsTest {

	/**
	 * Sends a left-button press at (x, y), in the component's own coordinates, straight to the
	 * component on the event thread, with no release following.
	 */
	private static void press(Component c, int x, int y) {
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	void colourChooserAndSwatchesSetTheForegroundColour() {
		app().setFgColor(0xff000000);
		RGBColorChooser rgb = palette(RGBColorChooser.class);
		// In FLOAT1 mode the first field shows red as a fraction: 0x33 is 51, and 51/255 is 0.2.
		edt(() -> rgb.setMode(RGBColorChooser.FLOAT1));
		app().setFgColor(0x80336699);
		assertEquals("0.2", find(rgb, JTextField.class, 0).getText());
		assertEquals(0x80336699, app().getFgColor(), "the RGB fields show a colour set elsewhere and leave it as set");
		edt(() -> rgb.setMode(RGBColorChooser.DECIMAL255));
		app().setFgColor(0xff000000);
		Component square = palette(ColorChooser.class).getComponent(0);
		// The top-right corner of the chooser's first component gives pure opaque red.
		press(square, square.getWidth() - 1, 0);
		assertEquals(0xffff0000, app().getFgColor());
		press(palette(ColorSwatches.class), 15, 5);
		assertEquals(0xff000033, app().getFgColor());
	}

	@Test
	void colormapChooserPicksAndItsGradientEditorChangesTheGradient() {
		ColormapChooser chooser = palette(ColormapChooser.class);
		JList list = find(chooser, JList.class, l -> true);
		int g = 0;
		// Scans for the first entry that is a Gradient; the loop has no bound, so the list must
		// hold one.
		while (!(list.getModel().getElementAt(g) instanceof Gradient))
			g++;
		int index = g;
		edt(() -> list.setSelectedIndex(index));
		Colormap gradient = (Colormap) list.getModel().getElementAt(g);
		assertSame(gradient, app().getColormap());
		int before = gradient.getColor(0.25f);
		JMenuItem edit = find(chooser, JMenuItem.class, m -> "Edit...".equals(m.getText()));
		edt(() -> edit.doClick());
		Window dialog = window(holding(GradientEditor.class));
		JComboBox blend = find(dialog, JComboBox.class, c -> c.getItemCount() == 5);
		// Switches the blend combo, the one with 5 items, to a different entry (4, or 0 if it is
		// already 4), so the colour a quarter of the way along must change.
		edt(() -> blend.setSelectedIndex(blend.getSelectedIndex() == 4 ? 0 : 4));
		assertEquals(before, gradient.getColor(0.25f), "only the copy changes before OK");
		click(dialog, "OK");
		// After OK the edited blend reaches the chosen gradient, so the colour at 0.25 differs.
		assertNotEquals(before, gradient.getColor(0.25f));
	}

	@Test
	void brushChooserGivesTheToolTheChosenBrush() {
		open(20, 20, 0xffffffff);
		BrushTool tool = pick(BrushTool.class);
		act("toolProperties");
		Window dialog = window(holding(BrushToolCustomizer.class));
		JList brushes = find(dialog, JList.class, l -> true);
		// The brush button has no text, so it is clicked by the empty label.
		click(dialog, "");
		assertTrue(brushes.isShowing(), "the brush button shows the brushes");
		edt(() -> brushes.setSelectedIndex(0));
		assertSame(app().getBrushes().get(0), tool.getBrush());
		// The customizer is disposed so it does not stay open for later tests.
		edt(() -> dialog.dispose());
	}

	@Test
	void preferencesChangeTheLookAndFeelAndKeepItOnOk() {
		String old = UIManager.getLookAndFeel().getClass().getName();
		act("preferences");
		Window dialog = window(titled("Preferences"));
		JComboBox looks = find(dialog, JComboBox.class, c -> true);
		// Picks whichever of the first two installed looks is not current; choosing it in the
		// combo applies it at once.
		int other = looks.getSelectedIndex() == 0 ? 1 : 0;
		edt(() -> looks.setSelectedIndex(other));
		String chosen = UIManager.getInstalledLookAndFeels()[other].getClassName();
		assertEquals(chosen, UIManager.getLookAndFeel().getClass().getName());
		click(dialog, "OK");
		assertFalse(dialog.isShowing());
		// OK stores the class name under lookAndFeel in the user preferences node for
		// GeneralPanel's package.
		assertEquals(chosen, Preferences.userNodeForPackage(GeneralPanel.class).get("lookAndFeel", null));
		act("preferences");
		// Puts the starting look back and confirms with OK, so both the screen and the stored
		// preference return to it.
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			if (info.getClassName().equals(old))
				edt(() -> looks.setSelectedItem(info.getName()));
		click(dialog, "OK");
	}

	@Test
	void palettesHideShowAndTidyBackIntoPlace() throws InterruptedException {
		Window layers = SwingUtilities.getWindowAncestor(palette(com.jhlabs.ie.ui.LayerPanel.class));
		assertTrue(layers.isVisible());
		act("showLayers");
		assertFalse(layers.isVisible());
		act("showLayers");
		assertTrue(layers.isVisible());
		Point home = layers.getLocation();
		// The palette is moved away from its home position first, so tidying has to move it back.
		edt(() -> layers.setLocation(home.x + 300, home.y + 200));
		act("tidyWindows");
		// the X server reports the two moves back in turn; wait for the last one
		for (int i = 0; i < 100 && !home.equals(layers.getLocation()); i++)
			Thread.sleep(50);
		assertEquals(home, layers.getLocation());
	}

	@Test
	void zoomToFitKeepsTheImageInsideTheView() {
		open(200, 200, 0xffffffff);
		act("zoomToFit");
		assertEquals(1f, view().getScale(), "at scale 2 the 200-pixel image overflows the 400-pixel window");
		act("zoom-4");
		act("zoomToFit");
		assertEquals(2f, view().getScale(), "measured in the window, not in the zoomed-in view");
	}

	@Test
	void marchingAntsOutlineTheWholeSelectionOfACentredZoomedOutImage() {
		CompositionDocument doc = open(20, 20, 0xffffffff);
		select(doc, new Rectangle(0, 0, 20, 20));
		// the ants thread draws straight onto the view's graphics, here an image's
		BufferedImage screen = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
		// An anonymous view subclass sends getGraphics to the 400 by 400 image, so what the
		// outline draws can be read back as pixels.
		CompositionView v = edt(() -> new CompositionView(app().getCompositionController(), doc, (CompositionWindow) app().getCurrentDocumentWindow()) {
			public Graphics getGraphics() {
				return screen.createGraphics();
			}
		});
		edt(() -> {
			// At scale 0.5 the 20-pixel image takes 10 screen pixels in a 400-pixel view, so the
			// image is centred and its right and bottom edges lie well inside the view.
			v.setScale(0.5f);
			v.setBounds(0, 0, 400, 400);
			v.paintMarchingAnts();
			v.dispose();
		});
		// Image column and row 19 are the last of the selected 20 by 20 area; xToX and yToY map
		// them into the view, where the outline's alpha must be non-zero.
		assertNotEquals(0, screen.getRGB(v.xToX(19), v.yToY(10)) >>> 24, "the right edge is outlined");
		assertNotEquals(0, screen.getRGB(v.xToX(10), v.yToY(19)) >>> 24, "the bottom edge is outlined");
	}

	@Test
	void textureChooserShowsFromTheWindowsMenuAndGivesTheChosenTexture() {
		app();
		TextureChooser textures = palette(TextureChooser.class);
		Window window = SwingUtilities.getWindowAncestor(textures);
		// Toggling is checked against the starting visibility, because that is not known in
		// advance.
		boolean shown = window.isVisible();
		act("showTextures");
		assertEquals(!shown, window.isVisible());
		JList list = find(textures, JList.class, l -> true);
		// The chooser lists 20 textures; entry 3 is an ImageIcon whose image becomes the chosen
		// texture, 32 pixels wide.
		assertEquals(20, list.getModel().getSize());
		edt(() -> list.setSelectedIndex(3));
		assertSame(((javax.swing.ImageIcon) list.getModel().getElementAt(3)).getImage(), textures.getTexture());
		assertEquals(32, textures.getTexture().getWidth(null));
		// The renderer is asked directly for row 3's cell so its label text can be checked.
		Component cell = edt(() -> list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(3), 3, true, false));
		assertTrue(((JLabel) cell).getText().startsWith("Texture "), ((JLabel) cell).getText());
	}

	@Test
	void debugShowsEachLayerAndAboutShowsTheSplash() {
		CompositionDocument doc = open(20, 20, 0xffffffff);
		act("newLayer");
		String name = doc.getActiveLayer().getName();
		act("debug");
		// The debug window is found by a label showing the new layer's name, and it should hold
		// one icon for each of the two layers.
		Window debug = window(w -> find(w, JLabel.class, l -> name.equals(l.getText())) != null);
		assertEquals(2, countIcons(debug));
		edt(() -> debug.dispose());
		actLater("about");
		Window about = window(titled("About " + app().getApplicationName()));
		// The about box is a JOptionPane whose message is an icon, the splash.
		assertNotNull(find(about, JOptionPane.class, p -> p.getMessage() instanceof javax.swing.Icon));
		click(about, "OK");
	}

	/**
	 * Counts labels that carry an icon; the predicate only counts and never matches, and the
	 * one-element array lets the lambda update the total.
	 */
	private static int countIcons(Window w) {
		int[] n = new int[1];
		find(w, JLabel.class, l -> {
			if (l.getIcon() != null)
				n[0]++;
			return false;
		});
		return n[0];
	}
}
