package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JToggleButton;

/**
 * What the job tests do as a user would: menu actions by name, toolbox clicks, mouse strokes on
 * the view, and finding and answering the windows a job opens.
 */
public final class Jobs {
	private Jobs() {
	}

	public static CompositionApplication app() {
		return DesktopProgram.start();
	}

	/** Opens a w x h document filled with argb, its window enlarged by the user to show it all. */
	public static CompositionDocument open(int w, int h, int argb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, argb);
		return open(image);
	}

	/** Opens a document on the image, its window enlarged by the user to show it all. */
	public static CompositionDocument open(BufferedImage image) {
		CompositionDocument doc = DesktopProgram.open(image);
		// 400 x 400, so the view is not clipped by a window fitted to a small image.
		edt(() -> ((JInternalFrame) app().getCurrentDocumentWindow()).setSize(400, 400));
		DesktopProgram.flush();
		return doc;
	}

	/**
	 * Runs c on the event thread and waits; it must be called off that thread, where invokeAndWait
	 * refuses. Failures in c, assertions included, reach the caller inside a RuntimeException.
	 */
	public static <T> T edt(Callable<T> c) {
		// An array, so the lambda can hand its result out.
		Object[] result = new Object[1];
		try {
			EventQueue.invokeAndWait(() -> {
				try {
					result[0] = c.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return (T) result[0];
	}

	public static void edt(Runnable r) {
		edt(() -> {
			r.run();
			return null;
		});
	}

	/** Chooses the named menu command, which must be enabled, as its menu item does. */
	public static void act(String name) {
		// Looked up, checked and run all on the event thread; the flush then lets what the command
		// posted run.
		edt(() -> {
			Action action = app().getCompositionController().getAction(name);
			assertNotNull(action, name);
			assertTrue(action.isEnabled(), name + " enabled");
			action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, name));
		});
		DesktopProgram.flush();
	}

	/** Chooses the named command without waiting, for commands that open a modal dialog. */
	public static void actLater(String name) {
		// Not waiting, because a modal dialog would keep invokeAndWait from returning until it
		// closed.
		Action action = app().getCompositionController().getAction(name);
		assertNotNull(action, name);
		assertTrue(enabled(name), name + " enabled");
		EventQueue.invokeLater(() -> action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, name)));
	}

	public static Predicate<Window> titled(String title) {
		return w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle());
	}

	public static boolean enabled(String name) {
		return edt(() -> app().getCompositionController().getAction(name).isEnabled());
	}

	public static CompositionView view() {
		return ((CompositionWindow) app().getCurrentDocumentWindow()).getCompositionView();
	}

	/** Clicks the toolbox button of the tool class and returns the tool it made current. */
	public static <T extends Tool> T pick(Class<T> toolClass) {
		// A toolbox button is matched by its icon's description ending in "/" + the simple class
		// name + ".gif".
		String icon = "/" + toolClass.getSimpleName() + ".gif";
		for (Window w : Window.getWindows()) {
			JToggleButton b = find(w, JToggleButton.class, t -> t.getIcon() instanceof ImageIcon
					&& String.valueOf(((ImageIcon) t.getIcon()).getDescription()).endsWith(icon));
			if (b != null) {
				edt(() -> b.doClick());
				Tool tool = app().getTool();
				assertSame(toolClass, tool.getClass());
				return toolClass.cast(tool);
			}
		}
		return fail("no toolbox button for " + toolClass);
	}

	/** The first component of the type in any window, as the palettes are found. */
	public static <T> T palette(Class<T> type) {
		for (Window w : Window.getWindows()) {
			T t = find(w, type, 0);
			if (t != null)
				return t;
		}
		return fail("no " + type);
	}

	/** Presses at the first image point, drags through the others and releases at the last. */
	public static void stroke(int modifiers, int... xy) {
		CompositionView v = view();
		// Adds half a pixel at the current scale to reach its centre: at scale 8, 4 screen pixels.
		int half = (int) v.getScale() / 2;
		for (int i = 0; i < xy.length; i += 2) {
			// The first point is the press and the rest are drags; the release comes at the last
			// point, so one point presses and releases in place.
			int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
			int x = v.xToX(xy[i]) + half, y = v.yToY(xy[i + 1]) + half;
			// The button mask is held on the press and drags and dropped on the release.
			edt(() -> v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
			if (i + 2 >= xy.length)
				edt(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
		}
		DesktopProgram.flush();
	}

	/** Waits up to ten seconds for a showing window that matches. */
	public static Window window(Predicate<Window> p) {
		// 200 tries 50 ms apart: about ten seconds.
		for (int i = 0; i < 200; i++) {
			Window found = edt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && p.test(w))
						return w;
				return null;
			});
			if (found != null)
				return found;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		return fail("window did not open");
	}

	/** Waits for a modal dialog, or a filter's dialog, to show. */
	public static Window dialog() {
		// && binds first: any modal dialog, or a filter dialog whether modal or not.
		return window(w -> w instanceof Dialog && ((Dialog) w).isModal() || w instanceof CompositionDocument.FilterCustomizerDialog);
	}

	public static <T> Predicate<Window> holding(Class<T> type) {
		return w -> find(w, type, t -> true) != null;
	}

	/** Clicks the button with the text in the window, on the event thread. */
	public static void click(Container c, String text) {
		AbstractButton b = find(c, AbstractButton.class, t -> text.equals(t.getText()));
		assertNotNull(b, text);
		edt(() -> b.doClick());
		DesktopProgram.flush();
	}

	/** The index-th component of the type inside c, depth first. */
	public static <T> T find(Component c, Class<T> type, int index) {
		int[] left = { index };
		// Each match counts down; the match at the index, counted from 0, is returned.
		return find(c, type, t -> left[0]-- == 0);
	}

	public static <T> T find(Component c, Class<T> type, Predicate<T> p) {
		// Parents are tested before their children.
		if (type.isInstance(c) && p.test((T) c))
			return (T) c;
		if (c instanceof Container)
			for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents()) {
				T t = find(child, type, p);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Selects a rectangle of the document, as the select-area tool leaves it. */
	public static void select(CompositionDocument document, Rectangle r) {
		edt(() -> {
			Composition c = document.getComposition();
			c.startUpdate();
			// Black painted on the selection mask marks r as selected; updateAllSelection lets the
			// composite see it.
			Graphics2D g = c.getSelection().createGraphics();
			g.setColor(Color.black);
			g.fill(r);
			g.dispose();
			c.updateAllSelection();
			c.endUpdate();
		});
	}
}
