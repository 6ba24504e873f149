package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.layer.Layer;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class CompositionTest {

	@Test
	void flipDiagonalImageTransposesA3x2ImageAndUndoRestoresIt() {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				image.setRGB(x, y, 0xff000000 | x << 16 | y << 8 | 0x40);
		CompositionDocument document = DesktopProgram.open(image);
		Composition composition = document.getComposition();
		document.getController().getAction("flipDiagonalImage").actionPerformed(null);
		DesktopProgram.flush();
		assertEquals(2, composition.getWidth());
		assertEquals(3, composition.getHeight());
		assertEquals(2, document.getActiveImage().getWidth());
		assertEquals(3, composition.getCompositeImage().getHeight());
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 2; x++) {
				assertEquals(image.getRGB(y, x), document.getActiveImage().getRGB(x, y), x + "," + y);
				assertEquals(image.getRGB(y, x), composition.getCompositeImage().getRGB(x, y), x + "," + y);
			}
		document.getController().getAction("undo").actionPerformed(null);
		assertEquals(3, composition.getWidth());
		assertSame(image, document.getActiveImage());
		assertEquals(image.getRGB(2, 1), composition.getCompositeImage().getRGB(2, 1));
	}

	@Test
	void upperLayerAtHalfOpacityBlendsOverTheLowerAndHiddenLayersAreLeftOut() {
		BufferedImage white = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		Composition composition = new Composition(white, 0xffffff);
		Layer red = composition.addNewImageLayer(null);
		red.getImage().setRGB(1, 1, 0xffff0000);
		red.setOpacity(128);
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
		assertEquals(0xffff7f7f, composition.getCompositeImage().getRGB(1, 1));
		assertEquals(0xffffffff, composition.getCompositeImage().getRGB(2, 1), "a clear upper pixel shows the lower one");

		red.setOpacity(255);
		((Layer) composition.getLayers().get(0)).setVisible(false);
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
		assertEquals(0xffff0000, composition.getCompositeImage().getRGB(1, 1));
		assertEquals(0, composition.getCompositeImage().getRGB(2, 1));
	}
}
