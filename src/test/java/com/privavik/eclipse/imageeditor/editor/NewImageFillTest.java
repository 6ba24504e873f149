package com.privavik.eclipse.imageeditor.editor;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionDocument;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.privavik.eclipse.imageeditor.wizard.NewImageFileWizardPage;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the licence check: the new-image wizard page's size and fill, handed on as its wizard does
 * (TempImageEditorInput), give the new editor's image.
 */
class NewImageFillTest {
	@Test
	@Timeout(60)
	void eachFillOfTheWizardPageGivesAnImageOfThatSizeAndFill() throws Exception {
		// The plug-in is made first, with its progress dialog off, before IMEInterface is asked
		// for its application below.
		new ImageEditorPlugin(null).setShowProgressDialog(false);
		// The background-colour fill must give this colour, so it is set before any editor is
		// made; the third expected value repeats it.
		IMEInterface.getDefault().getApplication().setBgColor(0xff336699);
		// the page's fill choices, in the order of its radio buttons: transparent, white, background colour
		Field f = NewImageFileWizardPage.class.getDeclaredField("fillTypes");
		// Needed because the field cannot be reached from this package.
		f.setAccessible(true);
		String[] fillTypes = (String[]) f.get(new NewImageFileWizardPage("page") {
		});
		// ARGB of each fill, in the same order as fillTypes; this array must grow with any new
		// fill, or the loop runs past its end.
		int[] expected = { 0x00000000, 0xffffffff, 0xff336699 };
		for (int i = 0; i < fillTypes.length; i++) {
			ImageEditor editor = new ImageEditor();
			editor.initTempImageInput(new TempImageEditorInput(70, 50, fillTypes[i]));
			Composition composition = ((CompositionDocument) editor.getImageDocument()).getComposition();
			assertEquals(70, composition.getWidth());
			assertEquals(50, composition.getHeight());
			// (69, 49) is the last pixel of a 70 by 50 image, so the fill must reach the far
			// corner; the fill's name tells which one failed.
			assertEquals(expected[i], composition.getCompositeImage().getRGB(69, 49), fillTypes[i]);
		}
	}
}
