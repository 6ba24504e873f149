/*
 * Tests of the configuration. The application is started once with System.err captured. The public
 * static check methods take the application and its captured errors as parameters, so the same
 * checks can run against another configuration. They assert that every plugin class listed is
 * registered, that each menu and tool bar name resolves to an action, and that no built menu shows
 * an untranslated key.
 */
package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.Application;
import com.jhlabs.app.DocumentController;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The desktop Config.xml, loaded by CompositionApplication. The checks are shared with the
 * plug-in's Config.xml test.
 */
@Timeout(120)
public class ConfigTest {
	/**
	 * Names in parentheses pass only if they are in this list. They are never looked up as
	 * actions.
	 */
	static final List<String> SPECIAL_ITEMS = Arrays.asList("(filters)", "(export)", "(actions)", "(windows)");

	static CompositionApplication app;
	static String errors;

	@BeforeAll
	static void start() throws Exception {
		// The errors come from the first start. The application used by the tests comes from a
		// second call.
		errors = captureErrors(DesktopProgram::start);
		app = DesktopProgram.start();
	}

	/** Runs the start with System.err caught (and still printed); returns what was printed. */
	public static String captureErrors(Runnable start) {
		PrintStream err = System.err;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		// Autoflush is on, and every write is copied to the original stream, so the output stays
		// visible while it is recorded.
		System.setErr(new PrintStream(caught, true) {
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				err.write(b, off, len);
			}
		});
		try {
			start.run();
		} finally {
			// Restored in finally, so a start that throws cannot leave System.err redirected.
			System.setErr(err);
		}
		return caught.toString();
	}

	/** Every class of the filters, fileFormats and plugins lists is made and registered. */
	public static void checkPluginsRegistered(CompositionApplication app, String errors) {
		String cantLoad = app.localize("cantGetPlugin");
		// Only the text before {0} is kept. Formatting it with no arguments resolves any quoting
		// the same way the printed message would, so the prefix matches the printed text.
		cantLoad = MessageFormat.format(cantLoad.substring(0, cantLoad.indexOf("{0}")), new Object[0]);
		assertFalse(errors.contains(cantLoad), errors);

		Set<String> registered = new HashSet<String>();
		List<Object> all = new ArrayList<Object>();
		all.addAll(app.getFilters());
		all.addAll(app.fileFormats);
		all.addAll(app.getPluginTools());
		all.addAll(Arrays.asList(app.getColormaps().toArray()));
		all.addAll(app.getBrushes());
		for (Object plugin : all)
			registered.add(plugin.getClass().getName());
		List<String> missing = new ArrayList<String>();
		for (String list : new String[] { "filters", "fileFormats", "plugins" }) {
			List names = app.getStringListProperty(list, "");
			// An empty list would pass the loop with no checks, so each list must hold at least
			// one name.
			assertFalse(names.isEmpty(), list);
			for (Object name : names)
				if (!registered.contains(name))
					missing.add(list + ": " + name);
		}
		// The comparison is against an empty list, so a failure shows every missing name at once.
		assertEquals(new ArrayList<String>(), missing);
		// Matching sizes also catches filters that are registered but not listed, or listed twice.
		assertEquals(app.getStringListProperty("filters", "").size(), app.getFilters().size());
	}

	/** Every item name of the menu and tool bar config is an action of the controller's chain, or a known special item. */
	public static void checkMenuNamesResolve(CompositionApplication app) {
		List<String> missing = new ArrayList<String>();
		collectMissing(app.getCompositionController(), app.menuBarConfig, missing);
		// Null tool bar entries are skipped, and every other name must be an action in the
		// controller's chain.
		for (Object name : app.toolbarItems)
			if (name != null && app.getCompositionController().getAction((String)name) == null)
				missing.add("toolbar: " + name);
		assertEquals(new ArrayList<String>(), missing);
	}

	private static void collectMissing(DocumentController controller, Application.MenuBarTag tag, List<String> missing) {
		for (Enumeration e = tag.elements(); e.hasMoreElements(); ) {
			Application.MenuTag child = (Application.MenuTag)e.nextElement();
			// Separators are skipped. Any tag that is not an item is treated as a menu and
			// searched recursively.
			if (child == Application.SEPARATOR)
				continue;
			if (!(child instanceof Application.MenuItemTag))
				collectMissing(controller, child, missing);
			else if (child.name.startsWith("(") ? !SPECIAL_ITEMS.contains(child.name) : controller.getAction(child.name) == null)
				missing.add(child.name);
		}
	}

	/** No menu or item of the built menu bar shows a raw key or a "!key!" placeholder. */
	public static void checkMenuTexts(CompositionApplication app, JMenuBar bar) {
		// "export" and "actions" count as raw keys too, so menu text equal to one of them is
		// treated as untranslated.
		Set<String> keys = new HashSet<String>(Arrays.asList("export", "actions"));
		collectNames(app.menuBarConfig, keys);
		List<String> bad = new ArrayList<String>();
		assertTrue(bar.getMenuCount() > 0);
		for (int i = 0; i < bar.getMenuCount(); i++)
			collectBadTexts(bar.getMenu(i), keys, bad);
		assertEquals(new ArrayList<String>(), bad);
	}

	private static void collectNames(Application.MenuBarTag tag, Set<String> keys) {
		for (Enumeration e = tag.elements(); e.hasMoreElements(); ) {
			Application.MenuTag child = (Application.MenuTag)e.nextElement();
			keys.add(child.name);
			collectNames(child, keys);
		}
	}

	private static void collectBadTexts(JMenuItem item, Set<String> keys, List<String> bad) {
		String text = item.getText();
		// Text is bad if it is blank, matches a placeholder such as "!fileMenu!", or equals a
		// config name exactly.
		if (text == null || text.trim().length() == 0 || text.matches("!.*!") || keys.contains(text))
			bad.add(String.valueOf(text));
		if (item instanceof JMenu)
			for (Component c : ((JMenu)item).getMenuComponents())
				if (c instanceof JMenuItem)
					collectBadTexts((JMenuItem)c, keys, bad);
	}

	@Test
	void desktopConfigRegistersEveryListedPlugin() {
		checkPluginsRegistered(app, errors);
		// Each palette is shown in a dialog of its own.
		Set<String> shown = new HashSet<String>();
		// The direct children of each dialog's content pane are collected by class name, and every
		// class named in the palettes property must appear among them.
		for (Window window : Window.getWindows())
			if (window instanceof JDialog)
				for (Component c : ((JDialog)window).getContentPane().getComponents())
					shown.add(c.getClass().getName());
		assertTrue(shown.containsAll(app.getStringListProperty("palettes", "")), shown.toString());
	}

	@Test
	void desktopMenuItemNamesResolveToActions() {
		checkMenuNamesResolve(app);
	}

	@Test
	void desktopMenuTextsComeFromMessages() {
		checkMenuTexts(app, ((JFrame)app.getFrame()).getJMenuBar());
	}
}
