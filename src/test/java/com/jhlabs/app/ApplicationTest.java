package com.jhlabs.app;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.DesktopProgram;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(120)
class ApplicationTest {
	static final String CONFIG = "<config><property name='useFileChooser' value='false'/>"
		+ "<menubar><menu name='fileMenu' mnemonic='f'>"
		+ "<item name='open' shortcut='o' mnemonic='o'/><item name='noSuchAction'/><separator/><item name='save'/>"
		+ "<menu name='export'><item name='noSuchAction'/></menu></menu>"
		+ "<menu name='helpMenu'><item name='noSuchAction'/></menu></menubar>"
		+ "<toolbar><item name='save'/><item name='noSuchAction'/><separator/><item name='open'/></toolbar></config>";

	static CompositionApplication desktop;

	@BeforeAll
	static void start() {
		desktop = DesktopProgram.start();
	}

	/** An application of its own that knows only the framework's actions. */
	static Application smallApplication() throws Exception {
		Application app = new Application(null) {
			public String getApplicationName() { return "test"; }
			public Document readDocument(File file) { return null; }
			public DocumentWindow makeWindow(Document doc, Object object, boolean complete, Container content) { return null; }
			public void doNew() {}
			public void doAbout() {}
			public void doPreferences() {}
			protected String getSplashImage() { return "none"; }
		};
		app.loadConfigFile(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));
		return app;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static Component find(Component c, Class type) {
		if (type.isInstance(c))
			return c;
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				if (find(child, type) != null)
					return find(child, type);
		return null;
	}

	static String answerMessage(Runnable r) throws Exception {
		return answerDialog(r, null);
	}

	static void buttons(Component c, java.util.List<JButton> found) {
		if (c instanceof JButton)
			found.add((JButton)c);
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				buttons(child, found);
	}

	/** Runs r on the event queue and, as a user would, clicks the button (text matching the pattern; null: the first) of the modal dialog it shows; returns title and message. */
	static String answerDialog(Runnable r, String button) throws Exception {
		SwingUtilities.invokeLater(r);
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && ((JDialog)w).isModal()) {
					JOptionPane pane = (JOptionPane)find(w, JOptionPane.class);
					java.util.List<JButton> found = new java.util.ArrayList<JButton>();
					buttons(w, found);
					for (JButton b : found)
						if (button == null || b.getText().matches(button)) {
							onEdt(b::doClick);
							return ((JDialog)w).getTitle() + ": " + (pane != null ? pane.getMessage() : "");
						}
				}
			}
			Thread.sleep(50);
		}
		return fail("no dialog shown");
	}

	@Test
	void menuBarFromConfigHoldsConfiguredItemsAndSkipsUnknownNames() throws Exception {
		Application app = smallApplication();
		assertFalse(app.useFileChooser);
		DocumentController controller = new DocumentController(app);

		// The controller's menu bar: its own actions and the application's; empty menus are left out.
		JMenuBar bar = controller.menuBar;
		assertEquals(1, bar.getMenuCount());
		JMenu file = bar.getMenu(0);
		assertEquals("File", file.getText());
		assertEquals(KeyEvent.VK_F, file.getMnemonic());
		assertEquals(3, file.getItemCount());
		assertEquals("Open...", file.getItem(0).getText());
		assertEquals(KeyStroke.getKeyStroke('O', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), file.getItem(0).getAccelerator());
		assertEquals(KeyEvent.VK_O, file.getItem(0).getMnemonic());
		assertNull(file.getItem(1));
		assertEquals("Save", file.getItem(2).getText());
		assertSame(controller.getAction("save"), file.getItem(2).getActionListeners()[0]);

		JToolBar toolBar = controller.makeToolbar();
		assertEquals(3, toolBar.getComponentCount());
		assertTrue(toolBar.getComponent(1) instanceof JToolBar.Separator);

		// The application's own menu bar knows only the application's actions.
		app.makeMenuBar();
		JMenu appFile = ((JFrame)app.getFrame()).getJMenuBar().getMenu(0);
		assertEquals(2, appFile.getItemCount());
		assertSame(app.getAction("open"), appFile.getItem(0).getActionListeners()[0]);
	}

	@Test
	void actionUnknownToControllerIsFoundInApplication() throws Exception {
		DocumentController controller = desktop.getCompositionController();
		for (String name : new String[] { "new", "open", "quit", "about", "preferences", "openURL", "tidyWindows" }) {
			assertNotNull(desktop.getAction(name), name);
			assertSame(desktop.getAction(name), controller.getAction(name), name);
		}
		assertNull(desktop.getAction("save"));
		assertNotNull(controller.getAction("save"));
		assertNull(controller.getAction("noSuchAction"));

		// doAction goes down the same chain and runs only enabled actions.
		Application app = smallApplication();
		final int[] runs = new int[1];
		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) { runs[0]++; }
		};
		action.putValue(ActionHandler.INTERNAL_NAME, "count");
		app.registerAction(action);
		DocumentController small = new DocumentController(app);
		small.doAction("count");
		action.setEnabled(false);
		small.doAction("count");
		small.doAction("noSuchAction");
		assertEquals(1, runs[0]);
	}

	@Test
	void undoThenRedoOfTaskRestoresBothStates() throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xff112233);
		image.setRGB(12, 7, 0xff445566);
		final CompositionDocument document = DesktopProgram.open(image);
		final DocumentController controller = document.getController();
		BufferedImage mask = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		mask.createGraphics().fillRect(10, 5, 20, 15);
		document.getComposition().setSelection(mask);

		onEdt(() -> controller.getAction("cropImage").actionPerformed(null));
		assertEquals(20, document.getComposition().getWidth());
		assertEquals(0xff445566, document.getComposition().getCompositeImage().getRGB(2, 2));
		assertTrue(controller.undoAction.isEnabled());
		assertFalse(controller.redoAction.isEnabled());

		onEdt(() -> controller.getAction("undo").actionPerformed(null));
		assertEquals(40, document.getComposition().getWidth());
		assertEquals(30, document.getComposition().getHeight());
		assertEquals(0xff112233, document.getComposition().getCompositeImage().getRGB(0, 0));
		assertEquals(0xff445566, document.getComposition().getCompositeImage().getRGB(12, 7));
		assertTrue(controller.redoAction.isEnabled());

		onEdt(() -> controller.getAction("redo").actionPerformed(null));
		assertEquals(20, document.getComposition().getWidth());
		assertEquals(15, document.getComposition().getHeight());
		assertEquals(0xff445566, document.getComposition().getCompositeImage().getRGB(2, 2));
		assertFalse(controller.redoAction.isEnabled());
	}

	@Test
	void undoLimitOfOneTogglesTheOneTask() throws Exception {
		final CompositionDocument document = DesktopProgram.open(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB));
		final DocumentController controller = document.getController();
		document.undoManager.setLimit(1);
		onEdt(() -> document.resize(8, 6, new com.jhlabs.image.ScaleFilter(8, 6)));
		onEdt(() -> document.resize(4, 3, new com.jhlabs.image.ScaleFilter(4, 3)));
		int[] widths = new int[3];
		for (int i = 0; i < 3; i++) {
			assertTrue(controller.undoAction.isEnabled());
			onEdt(() -> controller.getAction("undo").actionPerformed(null));
			widths[i] = document.getComposition().getWidth();
		}
		// Only the last resize is kept; undo alternates between undoing and redoing it.
		assertArrayEquals(new int[] { 8, 4, 8 }, widths);
	}

	@Test
	void failuresAreReportedAndLeaveNothingBehind() throws Exception {
		int windows = java.util.Collections.list(desktop.getWindows()).size();
		String message = answerMessage(() -> desktop.openFile(new File("/no/such/folder/missing.png")));
		assertTrue(message.startsWith(com.privavik.eclipse.imageeditor.Messages.getString("DocumentController_Error") + ": "), message);
		assertTrue(message.contains("missing.png"), message);
		assertEquals(windows, java.util.Collections.list(desktop.getWindows()).size());

		final CompositionDocument document = DesktopProgram.open(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB));
		message = answerMessage(() -> document.doTask(new Task() {
			public void doTask() { throw new IllegalStateException("broken task"); }
		}));
		assertTrue(message.contains("broken task"), message);
		assertFalse(document.undoManager.canUndo());
		assertFalse(document.isChanged());
	}

	@Test
	void closingAskedAboutChangesKeepsOrClosesTheWindow() throws Exception {
		CompositionDocument first = DesktopProgram.open(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB));
		final CompositionDocument second = DesktopProgram.open(new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB));
		final DocumentController controller = second.getController();
		onEdt(() -> second.resize(6, 6, new com.jhlabs.image.ScaleFilter(6, 6)));
		assertTrue(second.isChanged());
		int windows = java.util.Collections.list(desktop.getWindows()).size();

		answerDialog(() -> controller.getAction("close").actionPerformed(null), javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
		DesktopProgram.flush();
		assertSame(second, desktop.getCurrentDocument());
		assertEquals(windows, java.util.Collections.list(desktop.getWindows()).size());

		String question = answerDialog(() -> controller.getAction("close").actionPerformed(null), javax.swing.UIManager.getString("OptionPane.noButtonText"));
		DesktopProgram.flush();
		assertTrue(question.contains(second.getTitle()), question);
		assertEquals(windows - 1, java.util.Collections.list(desktop.getWindows()).size());
		assertSame(first, desktop.getCurrentDocument());
		assertFalse(java.util.Collections.list(controller.getDocuments()).contains(second));
	}

	@Test
	void printAsksOverTheApplicationFrame() throws Exception {
		final CompositionDocument document = DesktopProgram.open(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB));
		assertSame(desktop.getFrame(), document.getController().getFrame());
		final Throwable[] thrown = new Throwable[1];
		// The print dialog, or the message that there is no printer, is cancelled.
		answerDialog(() -> {
			try {
				document.getController().getAction("print").actionPerformed(null);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		}, "Cancel|OK");
		DesktopProgram.flush();
		assertNull(thrown[0]);
	}
}
