package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import java.awt.image.BufferedImage;
import java.awt.EventQueue;

/**
 * Starts the desktop program the way CompositionApplication.main and StartThread do, once per JVM.
 */
public final class DesktopProgram {
	/**
	 * The one application for every test in this JVM; start() builds it at most once.
	 */
	private static CompositionApplication application;

	private DesktopProgram() {
	}

	/**
	 * Synchronized, so two threads calling at the same time never build two applications.
	 */
	public static synchronized CompositionApplication start() {
		if (application == null) {
			// Runs before the application is built, so the setting is already in place when it
			// starts.
			new ImageEditorPlugin(null).setShowProgressDialog(false);
			application = new CompositionApplication();
			application.openFiles(new String[0]);
		}
		return application;
	}

	/** Opens a new document on the image in a window of its own, as New from Clipboard does. */
	public static CompositionDocument open(BufferedImage image) {
		CompositionApplication app = start();
		CompositionDocument document = new CompositionDocument(app, image);
		app.makeWindow(document, null);
		// Lets the caller see the document after the work that making its window posted has run.
		flush();
		return document;
	}

	/** Waits until the event queue has handled what is posted so far. */
	public static void flush() {
		try {
			// The empty task runs only after every event posted before it, so returning means
			// those have run.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
