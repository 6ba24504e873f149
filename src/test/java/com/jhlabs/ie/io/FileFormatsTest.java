/*
 * Writes test images in each format and reads them back, comparing them channel by channel with
 * assertPixels: lossless formats must match exactly and JPEG within 12 per channel. The helpers
 * chain together. export checks the document is current, starts the format's action, answers the
 * quality dialog when asked and then the save chooser, flushes and checks the file is not empty.
 * open starts the Open action, answers the chooser and returns the new current document. All files
 * go to one shared temporary folder, so each test uses its own file names.
 */
package com.jhlabs.ie.io;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.DesktopProgram;
import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;
import com.privavik.eclipse.imageeditor.Messages;

import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each file format through the program's own paths: the Export menu's actions and the save
 * chooser to write, the Open action and its chooser to read.
 */
@Timeout(120)
class FileFormatsTest {

	/**
	 * Static, so one folder is shared by every test in the class; file names differ per test and
	 * per parameter row.
	 */
	@TempDir
	static File dir;

	@ParameterizedTest
	@CsvSource({ "PNG, .png, true", "BMP, .bmp, false", "Targa, .tga, false", "PCX, .pcx, false",
			"Macintosh PICT, .pict, false", "Photoshop, .psd, false", "Sun raster, .ras, false",
			"Swing ImageIcon, .ser, false" })
	void losslessFormatsReadBackWhatTheyWrote(String format, String extension, boolean alpha) throws Exception {
		BufferedImage image = picture(37, 23, alpha);
		File file = new File(dir, "lossless" + extension);
		CompositionDocument doc = DesktopProgram.open(image);
		export(doc, format, file);
		CompositionDocument read = open(file);
		// The document read back must report the format it was written in, found from the file.
		assertEquals(format, read.getFileFormat().getName());
		assertPixels(doc.getCompositeImage(), read.getCompositeImage(), 0);
	}

	@Test
	void targaIsKnownByItsHeaderWithoutItsExtension() throws Exception {
		CompositionDocument doc = DesktopProgram.open(picture(19, 11, false));
		File tga = new File(dir, "header.tga"), file = new File(dir, "header");
		export(doc, "Targa", tga);
		// Renaming drops the extension, so the reader must recognise the format from the file's
		// contents.
		assertTrue(tga.renameTo(file));
		CompositionDocument read = open(file);
		assertEquals("Targa", read.getFileFormat().getName());
		assertPixels(doc.getCompositeImage(), read.getCompositeImage(), 0);
	}

	@Test
	void jpegAsksTheQualityAndReadsBackClose() throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				image.setRGB(x, y, 0xff000000 | x * 6 << 16 | y * 8 << 8 | (x + y) * 3);
		File high = new File(dir, "high.jpg"), low = new File(dir, "low.jpg");
		export(DesktopProgram.open(image), "JPEG", high, 100);
		export(DesktopProgram.open(image), "JPEG", low, 10);
		// Quality 10 must give a smaller file than quality 100.
		assertTrue(low.length() < high.length(), low.length() + " vs " + high.length());
		CompositionDocument read = open(high);
		assertTrue(read.getFileFormat() instanceof FileFormatJPEG);
		assertPixels(image, read.getCompositeImage(), 12);
	}

	@Test
	void gifKeepsUpTo256ColoursExactly() throws Exception {
		BufferedImage image = new BufferedImage(32, 20, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 32; x++)
				image.setRGB(x, y, 0xff000000 | ((x + 32 * (y % 8)) * 0x010305) & 0xffffff);
		File file = new File(dir, "few.gif");
		export(DesktopProgram.open(image), "GIF", file);
		CompositionDocument read = open(file);
		assertTrue(read.getFileFormat() instanceof FileFormatGIF);
		assertPixels(image, read.getCompositeImage(), 0);
	}

	@Test
	void ieFileKeepsLayers() throws Exception {
		CompositionDocument doc = DesktopProgram.open(picture(30, 20, false));
		BufferedImage top = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
		// A half-transparent red pixel checks that the layer's own alpha survives.
		top.setRGB(5, 6, 0x80ff0000);
		// The name holds <, & and >, and the layer gets opacity 153, is hidden and is locked, so
		// the round trip must keep each property.
		ImageLayer layer = new ImageLayer("Top <&> layer", top);
		layer.setOpacity(153);
		layer.setVisible(false);
		layer.setLocked(true);
		doc.getComposition().addLayer(layer);
		File file = new File(dir, "layers.ie");
		// The menu name of the layered format comes from the message bundle.
		export(doc, Messages.getString("FileFormatIE_name"), file);

		CompositionDocument read = open(file);
		assertTrue(read.getFileFormat() instanceof FileFormatIE);
		Vector layers = read.getLayers();
		assertEquals(2, layers.size());
		Layer first = (Layer) layers.get(0), second = (Layer) layers.get(1);
		assertPixels(((Layer) doc.getLayers().get(0)).getImage(), first.getImage(), 0);
		assertTrue(first.isVisible());
		assertEquals("Top <&> layer", second.getName());
		assertEquals(153, second.getOpacity());
		assertFalse(second.isVisible());
		assertTrue(second.isLocked());
		assertPixels(top, second.getImage(), 0);
	}

	@Test
	void readOnlyFormatsReadAndAreNotOfferedForExport() throws Exception {
		BufferedImage image = picture(21, 13, false);
		File file = new File(dir, "read.tif");
		// The TIFF is written with ImageIO from an RGB copy, since the program only reads TIFF;
		// the picture is opaque, so it still compares exactly with the ARGB original.
		BufferedImage rgb = new BufferedImage(21, 13, BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		assertTrue(ImageIO.write(rgb, "tiff", file));
		CompositionDocument read = open(file);
		assertTrue(read.getFileFormat() instanceof FileFormatTIFF);
		assertPixels(image, read.getCompositeImage(), 0);
		// A read-only format has no export action under its name.
		assertNull(read.getController().getAction("TIFF"));
		assertNull(read.getController().getAction("Java"), "writes nothing");
	}

	@Test
	void javaSourceExportBuildsTheImage() throws Exception {
		BufferedImage image = picture(11, 7, true);
		File file = new File(dir, "Logo.java");
		CompositionDocument doc = DesktopProgram.open(image);
		export(doc, "Java Source", file);
		// Compiles the generated source into the temp folder with the system compiler; 0 means it
		// compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), file.getPath()));
		URLClassLoader loader = new URLClassLoader(new java.net.URL[] { dir.toURI().toURL() });
		Method getImage = loader.loadClass("Logo").getMethod("getImage");
		// getImage is static and returns an AWT Image; the -1 sizes grab the whole image, and
		// forceRGB true gives its pixels as default ARGB ints.
		PixelGrabber grabber = new PixelGrabber((Image) getImage.invoke(null), 0, 0, -1, -1, true);
		assertTrue(grabber.grabPixels());
		BufferedImage built = new BufferedImage(grabber.getWidth(), grabber.getHeight(), BufferedImage.TYPE_INT_ARGB);
		// The grabbed ints are copied into an ARGB image of the grabbed size so assertPixels can
		// compare them.
		built.setRGB(0, 0, built.getWidth(), built.getHeight(), (int[]) grabber.getPixels(), 0, built.getWidth());
		assertPixels(doc.getCompositeImage(), built, 0);
	}

	@Test
	void corruptFilesReportAnErrorInsteadOfOpening() throws Exception {
		// Each file holds a few bytes that the reader must reject; the test only checks for an
		// error message naming the file.
		byte[][] contents = { { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 }, { 'P', 'K', 3, 4, 9, 9, 9, 9 } };
		String[] names = { "bad.png", "bad.ie" };
		for (int i = 0; i < names.length; i++) {
			File file = new File(dir, names[i]);
			FileOutputStream out = new FileOutputStream(file);
			out.write(contents[i]);
			out.close();
			// The current document is noted first so the test can show that a failed open leaves
			// it in place.
			Object before = app().getCurrentDocument();
			actLater("open");
			choose(file);
			Window error = window(holding(JOptionPane.class));
			String message = String.valueOf(find(error, JOptionPane.class, 0).getMessage());
			assertTrue(message.contains(names[i]), message);
			click(error, "OK");
			assertSame(before, app().getCurrentDocument(), names[i]);
		}
	}

	// ---- helpers: driving the program as a user

	static BufferedImage picture(int w, int h, boolean alpha) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// With alpha, opacity cycles through x*7 + y*11 taken modulo 256; without alpha,
				// every pixel is opaque.
				int a = alpha ? (x * 7 + y * 11) & 0xff : 0xff;
				// fully transparent pixels carry no colour anywhere
				int rgb = a == 0 ? 0 : (x * 255 / w) << 16 | (y * 255 / h) << 8 | (x * y * 13) & 0xff;
				image.setRGB(x, y, a << 24 | rgb);
			}
		return image;
	}

	static void export(CompositionDocument doc, String format, File file) {
		// Quality -1 skips the options dialog.
		export(doc, format, file, -1);
	}

	/** Picks the format in the Export menu, answers its options dialog (if quality >= 0) and the save chooser. */
	static void export(CompositionDocument doc, String format, File file, int quality) {
		// Export acts on the current document, so the given document must be that one.
		assertSame(doc, app().getCurrentDocument());
		actLater(format);
		if (quality >= 0) {
			Window options = window(titled(Messages.getString("FileFormatJPEG_JPEG_Options")));
			edt(() -> find(options, JSlider.class, 0).setValue(quality));
			click(options, Messages.getString("CustomizerDialog_OK"));
		}
		choose(file);
		// The length check runs only after flush returns, so by then the write must be complete.
		DesktopProgram.flush();
		assertTrue(file.length() > 0, file + " written");
	}

	static CompositionDocument open(File file) {
		Object before = app().getCurrentDocument();
		actLater("open");
		choose(file);
		DesktopProgram.flush();
		assertNotSame(before, app().getCurrentDocument(), "opened " + file);
		return (CompositionDocument) app().getCurrentDocument();
	}

	static void choose(File file) {
		Window w = window(holding(JFileChooser.class));
		// The chooser is filled in and approved on the event thread, just as a user's choice would
		// be.
		edt(() -> {
			JFileChooser chooser = find(w, JFileChooser.class, 0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	static void assertPixels(BufferedImage expected, BufferedImage actual, int tolerance) {
		assertEquals(expected.getWidth(), actual.getWidth(), "width");
		assertEquals(expected.getHeight(), actual.getHeight(), "height");
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++) {
				int e = expected.getRGB(x, y), a = actual.getRGB(x, y);
				// Compares the four bytes of each ARGB pixel separately, alpha included, and fails
				// on the first channel more than tolerance apart; 0xff102030 against 0xff10202c
				// differs by 4 in blue.
				for (int shift = 0; shift < 32; shift += 8)
					if (Math.abs((e >> shift & 0xff) - (a >> shift & 0xff)) > tolerance)
						fail("pixel " + x + "," + y + ": expected " + Integer.toHexString(e) + " but was " + Integer.toHexString(a));
			}
	}
}
