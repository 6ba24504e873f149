/*
 * Runs a filter through its customizer dialog and checks each stage: a preview that changes only
 * the composite, the change applied on OK, repeat, reopening the last filter and cancelling, and
 * undo.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.beans.PropertySheet;
import com.jhlabs.image.GaussianFilter;

import java.awt.Window;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class FilterJobsTest {

	/**
	 * A filter dialog is a showing FilterCustomizerDialog that holds a PropertySheet.
	 */
	private static Window filterDialog() {
		return window(holding(PropertySheet.class).and(w -> w instanceof CompositionDocument.FilterCustomizerDialog));
	}

	@Test
	void filterPreviewsInItsDialogAppliesOnOkAndRepeats() {
		CompositionDocument doc = open(20, 20, 0xffffffff);
		BufferedImage layer = doc.getActiveLayer().getImage();
		// Black on every even column over white, so a blur changes (10, 10), which starts black.
		for (int x = 0; x < 20; x += 2)
			for (int y = 0; y < 20; y++)
				layer.setRGB(x, y, 0xff000000);
		// The filter's menu action is named by the filter's toString.
		String blur = new GaussianFilter().toString();
		assertFalse(enabled("repeatFilter"), "no filter used yet");

		act(blur);
		Window dialog = filterDialog();
		assertFalse(enabled("flipHorizontal"), "commands wait while the dialog is open");
		// While the dialog is open, the composite shows the blurred preview but the layer stays
		// black.
		assertNotEquals(layer.getRGB(10, 10), doc.getCompositeImage().getRGB(10, 10), "preview");
		assertEquals(0xff000000, layer.getRGB(10, 10));
		click(dialog, "OK");
		assertFalse(dialog.isShowing());
		int once = layer.getRGB(10, 10);
		assertNotEquals(0xff000000, once);
		assertTrue(enabled("flipHorizontal"));

		// Repeating blurs the layer again, so (10, 10) changes from the first result.
		act("repeatFilter");
		int twice = layer.getRGB(10, 10);
		assertNotEquals(once, twice);

		act("showLastFilter");
		click(filterDialog(), "Cancel");
		// Cancel leaves the layer and the composite at the second result, and undo takes back only
		// the repeat.
		assertEquals(twice, layer.getRGB(10, 10));
		assertEquals(twice, doc.getCompositeImage().getRGB(10, 10));
		act("undo");
		assertEquals(once, layer.getRGB(10, 10));
	}
}
