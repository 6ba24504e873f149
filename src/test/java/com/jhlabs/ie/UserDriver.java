package com.jhlabs.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Works the desktop program as a person does: fires the controller's named actions (what the menu
 * items fire) and answers the modal dialogs they open.
 */
final class UserDriver {
	private UserDriver() {
	}

	static CompositionController controller() {
		return DesktopProgram.start().getCompositionController();
	}

	/** Fires the named action on the event queue, as its menu item does, and waits for it. */
	static void fire(String name) {
		final Action action = controller().getAction(name);
		assertTrue(action.isEnabled(), name + " enabled");
		onQueue(new Runnable() {
			public void run() {
				action.actionPerformed(new ActionEvent(controller(), ActionEvent.ACTION_PERFORMED, name));
			}
		});
	}

	/** Fires the named action without waiting, for actions that open a modal dialog. */
	static void fireLater(final String name) {
		final Action action = controller().getAction(name);
		assertTrue(action.isEnabled(), name + " enabled");
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				action.actionPerformed(new ActionEvent(controller(), ActionEvent.ACTION_PERFORMED, name));
			}
		});
	}

	static void onQueue(Runnable r) {
		try {
			EventQueue.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for a modal dialog, or a filter's dialog, to show. */
	static Dialog dialog() {
		for (int i = 0; i < 200; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof Dialog && windows[j].isShowing() && (((Dialog) windows[j]).isModal()
						|| windows[j] instanceof CompositionDocument.FilterCustomizerDialog))
					return (Dialog) windows[j];
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no dialog showed");
	}

	/** The index-th component of the class inside the container, depth first. */
	static <T> T find(Container c, Class<T> type, int[] index) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (type.isInstance(child) && index[0]-- == 0)
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type, index);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static <T> T find(Container c, Class<T> type, int index) {
		return find(c, type, new int[] { index });
	}

	/** Clicks the button with the text in the dialog, then waits until the dialog is gone. */
	static void click(final Dialog dialog, String text) {
		for (int i = 0;; i++) {
			final AbstractButton b = find(dialog, AbstractButton.class, i);
			assertNotNull(b, "button " + text);
			if (text.equals(b.getText())) {
				onQueue(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
				break;
			}
		}
		DesktopProgram.flush();
	}

	/** Selects a rectangle of the document, as the select-area tool leaves it. */
	static void select(CompositionDocument document, Rectangle r) {
		Composition c = document.getComposition();
		c.startUpdate();
		Graphics2D g = c.getSelection().createGraphics();
		g.setColor(java.awt.Color.black);
		g.fill(r);
		g.dispose();
		c.updateAllSelection();
		c.endUpdate();
	}
}
