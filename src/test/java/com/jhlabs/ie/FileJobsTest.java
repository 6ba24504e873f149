/*
 * Drives the file menu and the drop targets as a user would: new images, opening from the command
 * line, a chooser, a URL, the clipboard or a drop, posting to a URL, closing and printing, plus
 * reading and writing through FileFormat directly. DesktopProgram shares one program across the
 * JVM, so documents from earlier tests remain; each test therefore compares the current document
 * before and after rather than counting documents. Commands that open modal dialogs are started
 * with actLater, then found and answered with dialog, answer, message and click. Downloads and
 * uploads go to an HttpServer on a free loopback port, stopped in finally.
 */
package com.jhlabs.ie;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentController;
import com.jhlabs.ie.ui.PaletteColorChooser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@Timeout(60)
class FileJobsTest {
	/**
	 * JUnit gives each test a fresh temporary folder and deletes it afterwards.
	 */
	@TempDir
	Path folder;

	/** A 12 x 9 image with a blue pixel at (3, 4). */
	private static BufferedImage image() {
		// TYPE_INT_ARGB starts all zero, so every pixel but the blue one is transparent.
		BufferedImage image = new BufferedImage(12, 9, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(3, 4, 0xff0000ff);
		return image;
	}

	/**
	 * PNG bytes of image(), served by the download test.
	 */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image(), "png", out);
		return out.toByteArray();
	}

	private File pngFile() throws Exception {
		// Writes a real PNG file for the open and drop tests.
		File file = folder.resolve("blue.png").toFile();
		ImageIO.write(image(), "png", file);
		return file;
	}

	private static CompositionDocument current() {
		// Flushing first lets a document opened by an event already posted become current before
		// it is read.
		DesktopProgram.flush();
		return (CompositionDocument) DesktopProgram.start().getCurrentDocument();
	}

	/**
	 * Passes only when a different document is current with image()'s 12 x 9 size and blue pixel
	 * at (3, 4).
	 */
	private static void assertOpened(Document before) {
		CompositionDocument d = current();
		assertNotSame(before, d);
		assertEquals(12, d.getWidth());
		assertEquals(9, d.getHeight());
		assertEquals(0xff0000ff, d.getComposition().getCompositeImage().getRGB(3, 4));
	}

	/** Answers the modal input dialog with the text. */
	private static void answer(String text) {
		// The first text field is set on the event thread before OK is clicked.
		Window dialog = dialog();
		edt(() -> find(dialog, JTextField.class, 0).setText(text));
		click(dialog, "OK");
	}

	/** Reads and closes the message the program shows. */
	private static String message() {
		Window dialog = dialog();
		// The message is read before OK closes the dialog.
		String message = (String) find(dialog, JOptionPane.class, 0).getMessage();
		click(dialog, "OK");
		return message;
	}

	private static HttpServer server(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port, which url reads back; a backlog of 0 uses the
		// system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	private static String url(HttpServer server) {
		// The "/" context handles every path, so the file name only shapes what the program is
		// given.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/blue.png";
	}

	@Test
	void newImageHasTheSizeAndFillChosenInItsDialog() {
		// A distinct background colour lets the third fill be told apart from white and
		// transparent.
		DesktopProgram.start().setBgColor(0xff336699);
		// Radio button index gives the fill: 0 transparent, 1 white, 2 the background colour, each
		// checked at (7, 5), which lies inside every size made here.
		int[] fills = { 0x00000000, 0xffffffff, 0xff336699 };
		for (int option = 0; option < 3; option++) {
			actLater("new");
			Window dialog = dialog();
			final int fill = option;
			edt(() -> {
				find(dialog, JTextField.class, 0).setText("30");
				// Heights 10, 11 and 12 give each round a size of its own.
				find(dialog, JTextField.class, 1).setText("" + (10 + fill));
				find(dialog, JRadioButton.class, fill).setSelected(true);
			});
			click(dialog, "OK");
			CompositionDocument d = current();
			assertEquals(30, d.getWidth());
			assertEquals(10 + option, d.getHeight());
			assertEquals(fills[option], d.getComposition().getCompositeImage().getRGB(7, 5));
		}
	}

	@Test
	void newImageDialogRefusesABadSizeEvenOnEnterAndCancelMakesNothing() {
		Document before = current();
		actLater("new");
		Window dialog = dialog();
		edt(() -> find(dialog, JTextField.class, 0).setText("0"));
		// Button index 1 is OK, as the message names it; both 0 and 3000 must leave it disabled.
		assertFalse(find(dialog, JButton.class, 1).isEnabled(), "OK");
		edt(() -> find(dialog, JTextField.class, 0).setText("3000"));
		assertFalse(find(dialog, JButton.class, 1).isEnabled(), "OK");
		// postActionEvent does what Enter does in a text field, and the dialog must stay showing.
		edt(() -> find(dialog, JTextField.class, 0).postActionEvent());
		assertTrue(dialog.isShowing(), "Enter while OK is disabled");
		click(dialog, "Cancel");
		// Cancel must leave the same document current.
		assertSame(before, current());
	}

	@Test
	void fileNamedOnTheCommandLineOpens() throws Exception {
		Document before = DesktopProgram.start().getCurrentDocument();
		File file = pngFile();
		// openFiles takes file names as a string array; start() calls it with an empty one.
		DesktopProgram.start().openFiles(new String[] { file.getPath() });
		assertOpened(before);
		assertEquals(file, current().getFile());
	}

	@Test
	void aFormatThatReadsNothingLeavesTheFileToTheNextAndASaveThatCannotReplaceTheFileKeepsIt() throws Exception {
		File file = pngFile();
		// fileFormats is the program's own list, so inserting at 0 puts the new PNG format ahead
		// of the others.
		java.util.Vector formats = DesktopProgram.start().fileFormats;
		// A plain FileFormat with the PNG type and extension; readFile is expected to move on from
		// it to a format that reads the image.
		FileFormat nothing = new FileFormat("Nothing", "image/png", ".png", "PNGf");
		formats.insertElementAt(nothing, 0);
		CompositionDocument d = new CompositionDocument(DesktopProgram.start());
		try {
			d.readFile(file);
		} finally {
			// Removed in finally so later tests see the usual list even when reading throws.
			formats.remove(nothing);
		}
		assertNotSame(nothing, d.getFileFormat());
		assertEquals(0xff0000ff, d.getCompositeImage().getRGB(3, 4));

		// The old bytes are kept to show that the failed save leaves the file exactly as it was.
		byte[] old = java.nio.file.Files.readAllBytes(file.toPath());
		d.setFileFormat(new FileFormat("Vanishing", "image/png", ".png", "PNGf") {
			public void writeImage(File written, OutputStream out, CompositionDocument document) {
				// With the written file deleted, nothing is left to replace the target, so
				// writeFile must throw IOException and keep the old file.
				written.delete(); // so it cannot take the old file's place
			}
		});
		assertThrows(java.io.IOException.class, () -> d.writeFile(file));
		assertArrayEquals(old, java.nio.file.Files.readAllBytes(file.toPath()));
	}

	@Test
	void aFileThatIsNoImageIsReported() throws Exception {
		Document before = current();
		final File file = folder.resolve("notes.txt").toFile();
		java.nio.file.Files.write(file.toPath(), "no picture".getBytes());
		// openFile is posted rather than waited on because it shows a modal message.
		java.awt.EventQueue.invokeLater(() -> DesktopProgram.start().openFile(file));
		// The message quotes the file's name and gives the reason.
		assertEquals("Can't open file \"notes.txt\" (Cannot read this image format)", message());
		assertSame(before, current());
	}

	@Test
	void openReadsTheFileChosenInTheFileChooser() throws Exception {
		Document before = DesktopProgram.start().getCurrentDocument();
		File file = pngFile();
		actLater("open");
		Window dialog = dialog();
		// The file is chosen in the chooser on the event thread, then its Open button is clicked.
		edt(() -> find(dialog, JFileChooser.class, 0).setSelectedFile(file));
		click(dialog, "Open");
		assertOpened(before);
	}

	@Test
	void openLocationDownloadsTheImage() throws Exception {
		final byte[] png = png();
		HttpServer server = server(new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// A 200 reply with the exact length and an image/png content type.
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				exchange.close();
			}
		});
		try {
			Document before = DesktopProgram.start().getCurrentDocument();
			actLater("openURL");
			answer(url(server));
			assertOpened(before);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void openLocationReportsABadAddressOrAMissingImage() throws Exception {
		HttpServer server = server(new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// 404 with a length of -1 sends no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		try {
			Document before = current();
			actLater("openURL");
			// Text that is not a URL is reported before anything is downloaded.
			answer("no address");
			assertEquals("The URL is not valid.", message());
			actLater("openURL");
			answer(url(server));
			// Only the prefix is checked; the detail after it is not.
			assertTrue(message().startsWith("The image could not be downloaded: "));
			assertSame(before, current());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void newFromClipboardOpensTheImageOnTheClipboard() {
		Document before = DesktopProgram.start().getCurrentDocument();
		// The selection is passed as both the contents and their owner.
		ImageSelection selection = new ImageSelection(image());
		CompositionApplication.clipboard.setContents(selection, selection);
		act("newFromClipboard");
		assertOpened(before);
	}

	/** A drop on the desktop, carrying what the platform's drag would carry. */
	private static void drop(final Transferable transferable) {
		// Uses the drop target of the desktop pane.
		drop(DesktopProgram.start().getDesktopPane().getDropTarget(), transferable);
	}

	/** A drop on the target, which must not fail; true when the target completes it. */
	private static boolean drop(final java.awt.dnd.DropTarget target, final Transferable transferable) {
		// The event records completion in this array; edt waits for the drop, so it is filled
		// before the return if dropComplete was called.
		final boolean[] completed = new boolean[1];
		edt(new Runnable() {
			public void run() {
				// The subclassed event hands over the transferable directly, accepts without
				// effect, fails the test on a reject and requires success on completion.
				target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
					public Transferable getTransferable() {
						return transferable;
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return transferable.isDataFlavorSupported(flavor);
					}

					public void acceptDrop(int action) {
					}

					public void rejectDrop() {
						fail("drop rejected");
					}

					public void dropComplete(boolean success) {
						assertTrue(success);
						completed[0] = true;
					}
				});
			}
		});
		// False when the target never calls dropComplete.
		return completed[0];
	}

	/** What a file manager's drag of the file carries. */
	private static Transferable fileList(final File file) {
		// Offers only the file-list flavor, holding the one file.
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Collections.singletonList(file);
			}
		};
	}

	@Test
	void droppedFileOrImageOpens() throws Exception {
		final File file = pngFile();
		Document before = DesktopProgram.start().getCurrentDocument();
		// A file-list drop and then an image drop must each open a new document.
		drop(fileList(file));
		assertOpened(before);
		before = current();
		drop(new ImageSelection(image()));
		assertOpened(before);
	}

	@Test
	void paletteFileDroppedOnTheSwatchesLoadsItsColours() throws Exception {
		File file = folder.resolve("two.txt").toFile();
		// Two lines of RGB triples, red and then blue.
		java.nio.file.Files.write(file.toPath(), "255 0 0\n0 0 255\n".getBytes());
		// Starts the program so its palettes exist before one is looked up.
		app();
		PaletteColorChooser chooser = palette(PaletteColorChooser.class);
		// The drop must complete, not merely be accepted.
		assertTrue(drop(chooser.colorSwatches.getDropTarget(), fileList(file)), "drop completed");
		// The swatches are read right after the drop, before Web Palette is chosen from the
		// chooser's menu.
		java.awt.Color[] colours = chooser.colorSwatches.getPalette();
		edt(() -> find(chooser, JMenuItem.class, m -> "Web Palette".equals(m.getText())).doClick());
		// The file loads as exactly red then blue.
		assertArrayEquals(new java.awt.Color[] { java.awt.Color.red, java.awt.Color.blue }, colours);
	}

	@Test
	void postToLocationUploadsThePicture() throws Exception {
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		HttpServer server = server(new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				// The body is copied under the lock and notifyAll wakes the test thread waiting on
				// it.
				synchronized (received) {
					in.transferTo(received);
					received.notifyAll();
				}
				byte[] reply = "stored".getBytes();
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				exchange.close();
			}
		});
		try {
			// Opens image() so there is a current picture to post.
			DesktopProgram.open(image());
			actLater("postURL");
			answer(url(server));
			// Checking and waiting under one lock means a body that arrives first is seen without
			// waiting; otherwise the wait ends on notifyAll or after ten seconds.
			synchronized (received) {
				if (received.size() == 0)
					received.wait(10000);
			}
			// The posted body must decode as image()'s 12-pixel width with the blue pixel.
			BufferedImage posted = ImageIO.read(new ByteArrayInputStream(received.toByteArray()));
			assertEquals(12, posted.getWidth());
			assertEquals(0xff0000ff, posted.getRGB(3, 4));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void closingAChangedImageAsksFirst() {
		// Two documents, so closing the changed one leaves first current.
		CompositionDocument first = DesktopProgram.open(image());
		CompositionDocument d = DesktopProgram.open(image());
		// Marked changed so that close asks before closing.
		d.setChanged(true);
		// The controller is kept to check afterwards that the document left its list.
		DocumentController controller = d.getController();
		int windows = Collections.list(app().getWindows()).size();
		actLater("close");
		Window question = dialog();
		String message = String.valueOf(find(question, JOptionPane.class, 0).getMessage());
		// The question names the document by its title.
		assertTrue(message.contains(d.getTitle()), message);
		// Cancel keeps the document current and every window open.
		click(question, "Cancel");
		assertSame(d, current());
		assertEquals(windows, Collections.list(app().getWindows()).size());
		actLater("close");
		// No closes without saving: one window fewer, no views left and the document gone from its
		// controller.
		click(dialog(), "No");
		assertSame(first, current());
		assertEquals(windows - 1, Collections.list(app().getWindows()).size());
		assertEquals(0, d.numViews());
		assertFalse(Collections.list(controller.getDocuments()).contains(d));
	}

	/**
	 * Printing asks the toolkit for a print job. This machine has no print service, so the
	 * platform says so and no job is made: the test goes as far as that answer.
	 */
	@Test
	void printAsksThePlatformForAPrintJobOverTheApplicationFrame() {
		CompositionDocument d = DesktopProgram.open(image());
		assertSame(app().getFrame(), d.getController().getFrame());
		// The test is skipped, not failed, on a machine that has a print service.
		assumeTrue(PrintServiceLookup.lookupPrintServices(null, null).length == 0, "a printer is here: printing would print");
		actLater("print");
		Window dialog = dialog();
		assertEquals("No print service found.", find(dialog, JOptionPane.class, 0).getMessage());
		click(dialog, "OK");
		// The document stays current after the message is closed.
		assertSame(d, current());
	}
}
