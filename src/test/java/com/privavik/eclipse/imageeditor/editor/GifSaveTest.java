/*
 * Checks the editor's private GIF save path by calling it through reflection on a bare
 * ImageEditor, with documents built directly on the started desktop application. The first test
 * makes a picture with far more colours than a GIF palette holds. It confirms the plain document
 * write fails and leaves no file, then runs the private method and compares the file read back by
 * ImageIO against both the source and the document's composite. The second test shows the same
 * method, given a PNG format and a target in a missing folder, lets the IOException out.
 */
package com.privavik.eclipse.imageeditor.editor;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.DesktopProgram;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.ie.io.FileFormatGIF;
import com.jhlabs.ie.io.FileFormatPNG;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor's save of a GIF with more colours than a GIF holds: the GIF writer refuses, the
 * image is reduced with NeuQuant and written again.
 */
@Timeout(120)
class GifSaveTest {

	@TempDir
	File dir;

	@Test
	void manyColouredImageIsQuantizedAndSaved() throws Exception {
		CompositionApplication app = DesktopProgram.start();
		// a smooth picture of 64 x 48 = 3072 distinct colours
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, 0xff000000 | x * 4 << 16 | y * 5 << 8 | (x + y) * 2);
		CompositionDocument doc = new CompositionDocument(app, image);
		doc.setFileFormat(gifFormat(app));
		File file = new File(dir, "many.gif");

		assertThrows(IOException.class, () -> doc.writeFile(file), "the GIF writer refuses");
		assertFalse(file.exists());

		// what ImageEditor.doSave / doSaveAs call once the target file is known; it needs no
		// workbench state
		Method save = ImageEditor.class.getDeclaredMethod("quantizeAndSaveGIF", CompositionDocument.class, File.class);
		// The method is private, so access must be opened before invoke.
		save.setAccessible(true);
		save.invoke(new ImageEditor(), doc, file);

		BufferedImage written = ImageIO.read(file);
		BufferedImage shown = doc.getCompositeImage();
		assertEquals(64, written.getWidth());
		assertEquals(48, written.getHeight());
		Set colours = new HashSet();
		long error = 0;
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++) {
				int a = image.getRGB(x, y), b = written.getRGB(x, y);
				colours.add(Integer.valueOf(b));
				// The composite must equal the written file, so the document is left showing the
				// reduced colours.
				assertEquals(b, shown.getRGB(x, y), "the document shows what was written");
				// Shifts 0, 8 and 16 compare blue, green and red, each within 32 of the source.
				for (int shift = 0; shift < 24; shift += 8) {
					int d = Math.abs((a >> shift & 0xff) - (b >> shift & 0xff));
					assertTrue(d <= 32, "pixel " + x + "," + y + " off by " + d);
					error += d;
				}
			}
		// The file holds at most a GIF palette of 256 colours, but more than 64, so the reduction
		// keeps a real spread.
		assertTrue(colours.size() <= 256 && colours.size() > 64, colours.size() + " colours");
		// The total error is averaged over 64 * 48 * 3 = 9216 channel samples and must stay below
		// 6 levels.
		assertTrue(error / (64 * 48 * 3.0) < 6, "mean error " + error / (64 * 48 * 3.0));
	}

	@Test
	void aFailedWriteOfAnotherFormatIsReported() throws Exception {
		CompositionApplication app = DesktopProgram.start();
		CompositionDocument doc = new CompositionDocument(app, new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
		doc.setFileFormat(format(app, FileFormatPNG.class));
		// a folder that is not there
		File file = new File(new File(dir, "gone"), "a.png");
		Method save = ImageEditor.class.getDeclaredMethod("quantizeAndSaveGIF", CompositionDocument.class, File.class);
		save.setAccessible(true);
		// Reflection wraps anything the method throws in InvocationTargetException, so the
		// IOException is checked as its cause.
		InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> save.invoke(new ImageEditor(), doc, file));
		assertInstanceOf(IOException.class, e.getCause());
	}

	private static FileFormat gifFormat(CompositionApplication app) {
		return format(app, FileFormatGIF.class);
	}

	private static FileFormat format(CompositionApplication app, Class type) {
		// Returns the first registered format that is an instance of the given class, or null when
		// none is.
		for (int i = 0; i < app.fileFormats.size(); i++)
			if (type.isInstance(app.fileFormats.get(i)))
				return (FileFormat) app.fileFormats.get(i);
		return null;
	}
}
