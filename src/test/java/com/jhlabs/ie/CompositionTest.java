/*
 * Tests of Composition. One checks that replacing the image drops the old layer stack's active and
 * floating layers. The other checks how the composite blends layers by opacity and leaves hidden
 * layers out.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.layer.Layer;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class CompositionTest {

	@Test
	void replacingTheImageLeavesNoActiveOrFloatingLayerOfTheOldStack() {
		Composition composition = new Composition(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB));
		composition.setActiveLayer(composition.addNewImageLayer(null));
		// The floating layer is added so the test can confirm that setImage clears it.
		composition.addFloatingLayer(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), 1, 1);
		BufferedImage image = new BufferedImage(6, 5, BufferedImage.TYPE_INT_ARGB);
		composition.setImage(image);
		assertSame(image, composition.getActiveImage());
		assertFalse(composition.hasFloatingSelection());
	}

	@Test
	void upperLayerAtHalfOpacityBlendsOverTheLowerAndHiddenLayersAreLeftOut() {
		BufferedImage white = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		Composition composition = new Composition(white, 0xffffff);
		Layer red = composition.addNewImageLayer(null);
		red.getImage().setRGB(1, 1, 0xffff0000);
		// Opacity is on a 0 to 255 scale, so 128 is about half.
		red.setOpacity(128);
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
		// Worked blend: each channel is 255 − 255·128/255 = 127 = 0x7f, so red at half opacity
		// over white gives ff7f7f.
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
