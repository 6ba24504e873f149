/*
 * Builds one SWT shell for the whole class, holding an ImageEditor whose document view is embedded
 * through SWT_AWT, and runs every test against that shared fixture. The editor gets a site made of
 * dynamic proxies that answer only getPage and getActiveEditor, and a temporary image input. By
 * reflection it also gets the document window createPartControl would store. Tests check the
 * embedding layout, Eclipse actions that reach the document through getAdapter and the document
 * controller, undo, the export menu and the save-as dialog. pixel is the common read-back: it
 * flushes the desktop event queue and fails if an AWT dialog is showing.
 */
package com.privavik.eclipse.imageeditor.editor;

import static com.jhlabs.ie.Jobs.edt;
import static com.jhlabs.ie.Jobs.find;
import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionView;
import com.jhlabs.ie.DesktopProgram;
import com.jhlabs.ie.Toolbox;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.action.FlipImageHorizontalAction;
import com.privavik.eclipse.imageeditor.action.ImageControllerAction;
import com.privavik.eclipse.imageeditor.action.RepeatFilterAction;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the licence check: the editor's document embedded through SWT_AWT the way createPartControl
 * embeds it after its check, and the editor actions that reach it through the editor's adapter.
 */
class ImageEditorEmbeddedTest {
	static Display display;
	static ImageEditor editor;
	static Frame frame;
	static JRootPane rootPane;
	static DocumentWindow window;

	@BeforeAll
	static void embed() throws Exception {
		// Progress dialogs are turned off, so no extra window appears during the tests.
		new ImageEditorPlugin(null).setShowProgressDialog(false);
		display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 5, 0xffff0000);
		// a minimal site: its page has this editor as the active one
		final IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(IWorkbenchPage.class.getClassLoader(),
				new Class[] { IWorkbenchPage.class }, (p, m, a) -> m.getName().equals("getActiveEditor") ? editor : null);
		// Both proxies return null from every method but the one they match by name.
		final IEditorSite site = (IEditorSite) Proxy.newProxyInstance(IEditorSite.class.getClassLoader(),
				new Class[] { IEditorSite.class }, (p, m, a) -> m.getName().equals("getPage") ? page : null);
		// The page proxy reads the static editor field at call time, so it returns this instance
		// once it is assigned here. The instance initializer gives the editor its site during
		// construction.
		editor = new ImageEditor() {
			{
				setSite(site);
			}
		};
		editor.initTempImageInput(new TempImageEditorInput(image));
		// what createPartControl does once the check has passed; its GEF palette side needs the
		// running platform (preference stores, bundle) and is left out
		Composite pc = new Composite(shell, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		// new_Frame needs the SWT.EMBEDDED style on its composite and returns the AWT frame that
		// hosts the Swing content.
		frame = SWT_AWT.new_Frame(pc);
		Panel panel = new Panel(new BorderLayout());
		frame.add(panel);
		rootPane = new JRootPane();
		panel.add(rootPane);
		// The document window lays out its view and toolbox in the root pane's content pane.
		window = IMEInterface.getDefault().createDocumentWindow(editor.getImageDocument(), rootPane.getContentPane());
		frame.validate();
		// createPartControl keeps the window in this private field, which getAdapter hands out
		Field f = ImageEditor.class.getDeclaredField("imageDocumentWindow");
		f.setAccessible(true);
		// Without this field set, getAdapter(DocumentWindow.class) would not return the window.
		f.set(editor, window);
		shell.setSize(400, 300);
		shell.open();
		// as the editor does when its part is activated
		IMEInterface.getDefault().getApplication().activateWindow(window);
	}

	@AfterAll
	static void close() {
		// Disposing the display also disposes the shell and its embedded frame.
		display.dispose();
	}

	/** A pixel of the editor's image once the event queue is done, no error dialog shown. */
	static int pixel(int x, int y) {
		// Pending desktop events, such as an action posted to the event thread, are run before the
		// pixel is read.
		DesktopProgram.flush();
		// Any showing dialog is taken as an error report and fails the read.
		for (Window w : Window.getWindows())
			assertFalse(w instanceof Dialog && w.isShowing(), "a dialog is showing");
		return ((CompositionDocument) editor.getImageDocument()).getComposition().getCompositeImage().getRGB(x, y);
	}

	@Test
	@Timeout(60)
	void theDocumentViewAndToolboxAreEmbeddedInTheSwtFrame() {
		Container content = rootPane.getContentPane();
		CompositionView view = find(content, CompositionView.class, 0);
		assertNotNull(view);
		assertSame(editor.getImageDocument(), view.getDocument());
		Toolbox toolbox = find(content, Toolbox.class, 0);
		// The toolbox must sit in the WEST slot of the content pane's BorderLayout.
		assertSame(BorderLayout.WEST, ((BorderLayout) content.getLayout()).getConstraints(toolbox));
		// The application uses the SWT_AWT frame as its own frame.
		assertSame(frame, IMEInterface.getDefault().getApplication().getFrame());
		assertSame(window, editor.getAdapter(DocumentWindow.class));
	}

	@Test
	@Timeout(60)
	void anEditorActionRunsItsControllerActionOnTheEditorsDocumentOnlyBehindTheLicence() {
		FlipImageHorizontalAction flip = new FlipImageHorizontalAction();
		Action proxy = new Action() {
		};
		proxy.setEnabled(false);
		flip.setActiveEditor(proxy, editor);
		assertTrue(proxy.isEnabled());
		// run leaves 0,5 red, while basicRun below mirrors the image: in a 40-wide image the red
		// moves from x 0 to x 39.
		flip.run(proxy);
		assertEquals(0xffff0000, pixel(0, 5));
		flip.basicRun();
		assertEquals(0, pixel(0, 5));
		assertEquals(0xffff0000, pixel(39, 5));
		// with no editor it stays enabled, and running it then does nothing
		flip.setActiveEditor(proxy, null);
		assertTrue(proxy.isEnabled());
		Throwable[] thrown = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on other threads, the event thread included, are captured here, so a
		// failure of the editor-less run shows up as a non-null thrown[0].
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		try {
			flip.basicRun();
			assertEquals(0xffff0000, pixel(39, 5));
		} finally {
			// The previous handler is put back even when the pixel check fails.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(thrown[0]);
	}

	@Test
	@Timeout(60)
	void closingTwoEditorsTakesEachOnesToolboxOutOfItsPaneAndTheApplication() throws Exception {
		IMEInterface ime = IMEInterface.getDefault();
		Container first = new JPanel(new BorderLayout()), second = new JPanel(new BorderLayout());
		DocumentWindow w1 = ime.createDocumentWindow(new CompositionDocument(ime.getApplication(), 20, 20, 0), first);
		DocumentWindow w2 = ime.createDocumentWindow(new CompositionDocument(ime.getApplication(), 20, 20, 0), second);
		Toolbox t1 = w1.getToolbox(), t2 = w2.getToolbox();
		// Each document is disposed with the container that holds it, so each toolbox must leave
		// its own pane.
		ime.disposeDocument(w1, first);
		ime.disposeDocument(w2, second);
		assertNull(find(first, Toolbox.class, 0));
		assertNull(find(second, Toolbox.class, 0));
		Field f = com.jhlabs.app.Application.class.getDeclaredField("changeSupport");
		f.setAccessible(true);
		// Reads the application's private PropertyChangeSupport to see which listeners remain
		// registered.
		java.util.List listeners = java.util.Arrays.asList(((java.beans.PropertyChangeSupport) f.get(ime.getApplication())).getPropertyChangeListeners());
		// Neither toolbox's colorPatches may still be listening to the application.
		assertFalse(listeners.contains(t1.colorPatches));
		assertFalse(listeners.contains(t2.colorPatches));
		w1.closeWindow(false);
		w2.closeWindow(false);
		// The extra windows are closed and the fixture's window is activated again, since the
		// other tests rely on it being the active one.
		ime.getApplication().activateWindow(window);
	}

	@Test
	@Timeout(60)
	void theEditorsUndoHandlerFollowsAndRunsTheControllersUndo() {
		ImageControllerAction undo = new ImageControllerAction(editor, "undo", "Undo");
		int left = pixel(0, 5);
		// The flip runs on the event thread through the controller's own action, not through an
		// editor action.
		edt(() -> window.getDocumentController().getAction("flipHorizontalImage").actionPerformed(null));
		assertNotEquals(left, pixel(0, 5));
		// The editor's undo action must follow the controller's undo and be enabled once there is
		// a change to undo.
		assertTrue(undo.isEnabled());
		undo.run();
		assertEquals(left, pixel(0, 5));
	}

	@Test
	@Timeout(60)
	void aVariableEditorActionIsEnabledAsItsControllerAction() {
		RepeatFilterAction repeat = new RepeatFilterAction();
		Action proxy = new Action() {
		};
		repeat.setActiveEditor(proxy, editor);
		javax.swing.Action controllerAction = window.getDocumentController().getAction("repeatFilter");
		// The proxy's enabled state must match the controller action both before and after the
		// controller flips it.
		assertEquals(controllerAction.isEnabled(), proxy.isEnabled());
		controllerAction.setEnabled(!controllerAction.isEnabled());
		assertEquals(controllerAction.isEnabled(), proxy.isEnabled());
	}

	@Test
	@Timeout(60)
	void theExportMenuOffersTheFormatsThatCanWrite() {
		MenuManager menu = new MenuManager();
		MenuManager image = new MenuManager("Image", "com.privavik.eclipse.imageeditor.menu.image");
		// The export submenu is nested under Image with the ids addExportsToMenu looks up.
		image.add(new MenuManager("Export", "com.privavik.eclipse.imageeditor.menu.export"));
		menu.add(image);
		editor.addExportsToMenu(menu);
		IContributionItem[] items = ((MenuManager) image.find("com.privavik.eclipse.imageeditor.menu.export")).getItems();
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (IContributionItem item : items)
			names.add(((ActionContributionItem) item).getAction().getText());
		for (Object format : IMEInterface.getDefault().getApplication().fileFormats)
			assertEquals(((com.jhlabs.ie.FileFormat) format).canWrite(), names.contains(format.toString()), format.toString());
	}

	@Test
	@Timeout(60)
	void saveAsWithTheOfferedFormatGivesThatFormatOnOk() throws Exception {
		// the formats init offers (the fixture does without init)
		Field f = ImageEditor.class.getDeclaredField("fileFormats");
		f.setAccessible(true);
		// Gives the editor a copy of the application's format list.
		f.set(editor, new java.util.ArrayList(IMEInterface.getDefault().getApplication().fileFormats));
		// the dialog's own area and its OK; the title image it adds around them needs a workbench
		ImageSaveAsDialog dialog = new ImageSaveAsDialog(null, editor, null);
		// Only the dialog area is built, on a new shell, so okPressed has its widgets to read.
		dialog.createDialogArea(new Shell(display));
		// okPressed is protected on the JFace Dialog, so it is reached by reflection.
		java.lang.reflect.Method ok = org.eclipse.jface.dialogs.Dialog.class.getDeclaredMethod("okPressed");
		ok.setAccessible(true);
		ok.invoke(dialog);
		assertEquals(org.eclipse.jface.window.Window.OK, dialog.getReturnCode());
		// With nothing changed, OK must return the editor's current format index.
		assertEquals(editor.getFileFormatIndex(), dialog.getFileFormatIndex());
	}
}
