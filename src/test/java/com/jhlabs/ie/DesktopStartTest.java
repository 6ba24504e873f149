/*
 * Checks that the started program shows a frame whose menu bar has a first menu, and that an
 * opened image becomes the current document with its width and pixels intact.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DesktopStartTest {
	@Test
	void startShowsMainWindowAndOpensAnImagePerWindow() {
		CompositionApplication app = DesktopProgram.start();
		assertTrue(app.getFrame().isVisible());
		assertNotNull(((javax.swing.JFrame) app.getFrame()).getJMenuBar().getMenu(0));
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
		// One marked pixel shows that the pixels reach the composite, not only the size.
		image.setRGB(3, 4, 0xff123456);
		CompositionDocument document = DesktopProgram.open(image);
		assertSame(document, app.getCurrentDocument());
		assertEquals(30, document.getComposition().getWidth());
		assertEquals(0xff123456, document.getComposition().getCompositeImage().getRGB(3, 4));
	}
}
