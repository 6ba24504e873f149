/*
 * Builds the plug-in's application once, capturing the errors reported while its configuration
 * loads, then checks that the shared application is the one IMEInterface made, that listed plugins
 * register, that no window is visible, and that menu texts come from messages.
 */
package com.privavik.eclipse.imageeditor.integration;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.Application;
import com.jhlabs.ie.ConfigTest;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import java.awt.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The plug-in's Config.xml, loaded by the IMECompositionApplication that IMEInterface makes.
 */
@Timeout(120)
class IMECompositionApplicationTest {
	static IMECompositionApplication app;
	static String errors;

	@BeforeAll
	static void start() {
		// Startup runs inside the capture so that configuration errors reach
		// checkPluginsRegistered.
		errors = ConfigTest.captureErrors(() -> {
			new ImageEditorPlugin(null).setShowProgressDialog(false);
			app = IMEInterface.getDefault().getApplication();
		});
	}

	@Test
	void pluginConfigRegistersEveryListedPluginWithoutWindowsOfItsOwn() {
		assertSame(app, Application.getInstance());
		ConfigTest.checkPluginsRegistered(app, errors);
		// Any visible window, including one left by startup, fails the test.
		for (Window window : Window.getWindows())
			assertFalse(window.isVisible(), window.toString());
	}

	@Test
	void pluginMenuTextsComeFromMessages() {
		ConfigTest.checkMenuTexts(app, app.getCompositionController().makeMenubar(null));
	}
}
