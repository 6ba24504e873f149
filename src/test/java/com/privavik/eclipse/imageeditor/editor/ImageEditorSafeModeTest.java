/*
 * Without a licence, createPartControl on a new ImageEditor must place only the safe-mode
 * composite into the shell and hand out no document window through getAdapter. An editor action
 * bound to that editor must also stay disabled.
 */
package com.privavik.eclipse.imageeditor.editor;

import static org.junit.jupiter.api.Assertions.*;

import com.jhlabs.app.DocumentWindow;
import com.privavik.eclipse.core.ui.util.ProLicenseSafeModeComposite;
import com.privavik.eclipse.imageeditor.action.FlipImageHorizontalAction;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ImageEditorSafeModeTest {
	@Test
	@Timeout(60)
	void withoutLicenceTheEditorShowsOnlyTheSafeModeComposite() {
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			ImageEditor editor = new ImageEditor();
			editor.createPartControl(shell);
			assertEquals(1, shell.getChildren().length);
			assertTrue(shell.getChildren()[0] instanceof ProLicenseSafeModeComposite);
			assertNull(editor.getAdapter(DocumentWindow.class));
			// an editor action given the safe-mode editor is disabled
			Action proxy = new Action() {
			};
			new FlipImageHorizontalAction().setActiveEditor(proxy, editor);
			assertFalse(proxy.isEnabled());
		} finally {
			// The display is disposed in finally, so it is freed even when an assertion fails.
			display.dispose();
		}
	}
}
