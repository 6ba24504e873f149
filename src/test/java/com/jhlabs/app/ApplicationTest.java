/*
 * Tests for the application framework. The desktop application is started once and shared by most
 * tests, while smallApplication builds a separate application from the inline CONFIG, so menu and
 * action checks see only the framework's own actions. Covered here are menu and tool bar building,
 * the lookup of actions from controller to application, undo with a limit of one, command
 * enablement, dialog showing, key dispatch, and error reporting. Interactive steps go through the
 * event queue, and modal messages are closed by answerMessage.
 */
package com.jhlabs.app;

import static com.jhlabs.ie.Jobs.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.DesktopProgram;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(120)
class ApplicationTest {
	/**
	 * The unknown name noSuchAction sits in the file menu, in the export submenu, in the help menu
	 * and in the tool bar. The export and help menus hold nothing else, so the tests expect both
	 * to disappear as empty.
	 */
	static final String CONFIG = "<config><property name='useFileChooser' value='false'/>"
		+ "<menubar><menu name='fileMenu' mnemonic='f'>"
		+ "<item name='open' shortcut='o' mnemonic='o'/><item name='noSuchAction'/><separator/><item name='save'/>"
		+ "<menu name='export'><item name='noSuchAction'/></menu></menu>"
		+ "<menu name='helpMenu'><item name='noSuchAction'/></menu></menubar>"
		+ "<toolbar><item name='save'/><item name='noSuchAction'/><separator/><item name='open'/></toolbar></config>";

	/**
	 * Set once by start before any test runs, and shared by every test that uses the desktop.
	 */
	static CompositionApplication desktop;

	@BeforeAll
	static void start() {
		desktop = DesktopProgram.start();
	}

	/** An application of its own that knows only the framework's actions. */
	static Application smallApplication() throws Exception {
		// readDocument and makeWindow return null, so this application can never open a real
		// document window.
		Application app = new Application(null) {
			public String getApplicationName() { return "test"; }
			public Document readDocument(File file) { return null; }
			public DocumentWindow makeWindow(Document doc, Object object, boolean complete, Container content) { return null; }
			public void doNew() {}
			public void doAbout() {}
			public void doPreferences() {}
			protected String getSplashImage() { return "none"; }
		};
		// The config is read from its UTF-8 bytes, with no file on disk.
		app.loadConfigFile(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));
		return app;
	}

	/** Runs r on the event queue and, as a user would, closes the message it shows; returns its title and message. */
	static String answerMessage(Runnable r) {
		// r is queued instead of being run directly, so the test thread stays free to find and
		// close the dialog that r shows.
		EventQueue.invokeLater(r);
		Window w = dialog();
		JOptionPane pane = find(w, JOptionPane.class, 0);
		click(w, "OK");
		// The result reads "title: message", and failuresAreReportedAndLeaveNothingBehind matches
		// against that form.
		return ((Dialog) w).getTitle() + ": " + pane.getMessage();
	}

	@Test
	void menuBarFromConfigHoldsConfiguredItemsAndSkipsUnknownNames() throws Exception {
		Application app = smallApplication();
		assertFalse(app.useFileChooser);
		DocumentController controller = new DocumentController(app);

		// The controller's menu bar: its own actions and the application's; empty menus are left out.
		JMenuBar bar = controller.menuBar;
		// Only File remains. Worked count for it: open, a separator and save make 3 items, while
		// noSuchAction and the export submenu (which holds only an unknown item) are dropped.
		assertEquals(1, bar.getMenuCount());
		JMenu file = bar.getMenu(0);
		assertEquals("File", file.getText());
		assertEquals(KeyEvent.VK_F, file.getMnemonic());
		assertEquals(3, file.getItemCount());
		assertEquals("Open...", file.getItem(0).getText());
		// shortcut='o' becomes the upper-case key combined with the platform's menu shortcut mask.
		assertEquals(KeyStroke.getKeyStroke('O', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), file.getItem(0).getAccelerator());
		assertEquals(KeyEvent.VK_O, file.getItem(0).getMnemonic());
		// The separator has no JMenuItem, so getItem returns null in its place.
		assertNull(file.getItem(1));
		assertEquals("Save", file.getItem(2).getText());
		assertSame(controller.getAction("save"), file.getItem(2).getActionListeners()[0]);

		JToolBar toolBar = controller.makeToolbar();
		// save, a separator and open make 3 components, because the unknown tool bar item is left
		// out.
		assertEquals(3, toolBar.getComponentCount());
		assertTrue(toolBar.getComponent(1) instanceof JToolBar.Separator);

		// The application's own menu bar knows only the application's actions.
		app.makeMenuBar();
		JMenu appFile = ((JFrame)app.getFrame()).getJMenuBar().getMenu(0);
		// Only open and the separator remain, because save has no action in the application
		// itself.
		assertEquals(2, appFile.getItemCount());
		assertSame(app.getAction("open"), appFile.getItem(0).getActionListeners()[0]);
	}

	@Test
	void actionUnknownToControllerIsFoundInApplication() throws Exception {
		DocumentController controller = desktop.getCompositionController();
		// These actions are the application's own, and the controller must hand back the very same
		// objects.
		for (String name : new String[] { "new", "open", "quit", "about", "preferences", "openURL", "tidyWindows" }) {
			assertNotNull(desktop.getAction(name), name);
			assertSame(desktop.getAction(name), controller.getAction(name), name);
		}
		// save exists only in the controller, one level above the application.
		assertNull(desktop.getAction("save"));
		assertNotNull(controller.getAction("save"));
		assertNull(controller.getAction("noSuchAction"));

		// doAction goes down the same chain and runs only enabled actions.
		Application app = smallApplication();
		final int[] runs = new int[1];
		AbstractAction action = new AbstractAction() {
			public void actionPerformed(ActionEvent e) { runs[0]++; }
		};
		// registerAction files the action under this internal name, so it can then be found as
		// "count".
		action.putValue(ActionHandler.INTERNAL_NAME, "count");
		app.registerAction(action);
		DocumentController small = new DocumentController(app);
		small.doAction("count");
		action.setEnabled(false);
		small.doAction("count");
		small.doAction("noSuchAction");
		// Worked trace: the first call runs the action, the second is skipped because the action
		// is disabled, and the unknown name does nothing and throws nothing, which gives 1 run.
		assertEquals(1, runs[0]);
	}

	@Test
	void undoLimitOfOneTogglesTheOneTask() throws Exception {
		final CompositionDocument document = DesktopProgram.open(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB));
		final DocumentController controller = document.getController();
		// With room for one task, each new task pushes the previous one out of the undo history.
		document.undoManager.setLimit(1);
		edt(() -> document.resize(8, 6, new com.jhlabs.image.ScaleFilter(8, 6)));
		// The width goes from 40 to 8 and then to 4. Only the 8 to 4 step remains undoable.
		edt(() -> document.resize(4, 3, new com.jhlabs.image.ScaleFilter(4, 3)));
		int[] widths = new int[3];
		// Trace: the first undo gives 8, the second acts as a redo and gives 4, and the third
		// gives 8 again. The undo action has to stay enabled after each one.
		for (int i = 0; i < 3; i++) {
			assertTrue(controller.undoAction.isEnabled());
			edt(() -> controller.getAction("undo").actionPerformed(null));
			widths[i] = document.getComposition().getWidth();
		}
		// Only the last resize is kept; undo alternates between undoing and redoing it.
		assertArrayEquals(new int[] { 8, 4, 8 }, widths);
	}

	@Test
	void commandsFollowADocumentWithoutUndoManager() throws Exception {
		final CompositionDocument document = DesktopProgram.open(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB));
		final DocumentController controller = document.getController();
		// actionItems maps each action to its menu item, which is how the Save item is found here.
		final JMenuItem save = (JMenuItem) controller.actionItems.get(controller.getAction("save"));
		// The document is detached and then attached again with no undo manager, so enablement is
		// recomputed without it. Save must still be enabled afterwards.
		edt(() -> {
			desktop.setCurrentDocument(null);
			document.undoManager = null;
			desktop.setCurrentDocument(document);
		});
		assertTrue(edt(() -> save.isEnabled()));
	}

	@Test
	void dialogsShowOnceAndPassMetaKeysOnlyToAFramesMenuBar() throws Exception {
		// A modal dialog closed once stays closed, and show() returns.
		final DialogController controller = edt(() -> new DialogController(null, "Modal once", true));
		edt(() -> controller.getDialog().setSize(200, 100));
		final boolean[] returned = new boolean[1];
		// show() is queued because a modal show blocks until the dialog is hidden. The flag
		// records that it came back.
		EventQueue.invokeLater(() -> { controller.show(); returned[0] = true; });
		window(titled("Modal once"));
		edt(() -> controller.setVisible(false));
		// The test waits at most 40 × 50 ms, which is 2 seconds, for show() to return.
		for (int i = 0; i < 40 && !edt(() -> returned[0]); i++)
			Thread.sleep(50);
		// Read before dispose, so it shows whether the dialog came back by itself after it was
		// hidden.
		boolean reopened = edt(() -> controller.getDialog().isShowing());
		edt(() -> controller.dispose());
		assertTrue(returned[0]);
		assertFalse(reopened);

		// A Meta key pressed in a dialog with no frame of its own is dispatched as usual.
		final JDialog unowned = edt(() -> new JDialog());
		// The override makes the unowned dialog the focused window, which is the case under test.
		BetterFocusManager manager = new BetterFocusManager(true) {
			public Window getFocusedWindow() { return unowned; }
		};
		// The test passes as long as dispatching Meta+S to the frameless dialog throws nothing.
		edt(() -> manager.dispatchKeyEvent(new KeyEvent(unowned, KeyEvent.KEY_PRESSED, 0, KeyEvent.META_DOWN_MASK, KeyEvent.VK_S, 's')));
	}

	@Test
	void failuresAreReportedAndLeaveNothingBehind() throws Exception {
		// The window count is taken before the failed open, so any window left behind by the
		// failure shows up as a difference.
		int windows = java.util.Collections.list(desktop.getWindows()).size();
		String message = answerMessage(() -> desktop.openFile(new File("/no/such/folder/missing.png")));
		// The dialog title must be the localized error string, followed by the ": " that
		// answerMessage adds.
		assertTrue(message.startsWith(com.privavik.eclipse.imageeditor.Messages.getString("DocumentController_Error") + ": "), message);
		assertTrue(message.contains("missing.png"), message);
		assertEquals(windows, java.util.Collections.list(desktop.getWindows()).size());

		final CompositionDocument document = DesktopProgram.open(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB));
		// A task that throws: its message must reach the user, and the document must stay as it
		// was.
		message = answerMessage(() -> document.doTask(new Task() {
			public void doTask() { throw new IllegalStateException("broken task"); }
		}));
		assertTrue(message.contains("broken task"), message);
		// The failed task must not be recorded for undo, and must not mark the document as
		// changed.
		assertFalse(document.undoManager.canUndo());
		assertFalse(document.isChanged());
	}
}
