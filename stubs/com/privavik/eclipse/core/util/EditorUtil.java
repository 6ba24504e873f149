/* Stand-in for com.privavik.eclipse.core.util.EditorUtil of the maker's core plug-in (not served by any registry): written from its callers. */
package com.privavik.eclipse.core.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Editor helpers.
 */
public class EditorUtil {
	/**
	 * The active editor of the active workbench page, or null. Callable from any thread: off the
	 * display thread the lookup runs there (the workbench answers no active window elsewhere).
	 * Throws IllegalStateException when no workbench is running.
	 */
	public static IEditorPart getActiveEditor() {
		final IEditorPart[] result = new IEditorPart[1];
		Runnable lookup = new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					IWorkbenchPage page = window.getActivePage();
					if (page != null) {
						result[0] = page.getActiveEditor();
					}
				}
			}
		};
		if (Display.getCurrent() != null) {
			lookup.run();
		} else {
			PlatformUI.getWorkbench().getDisplay().syncExec(lookup);
		}
		return result[0];
	}

	/**
	 * Closes every editor open on the input, in all workbench windows and pages, saving first when
	 * save is true (the user is asked).
	 */
	public static void closeEditorForInput(IEditorInput input, boolean save) {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorPart editor = pages[j].findEditor(input);
				if (editor != null) {
					pages[j].closeEditor(editor, save);
				}
			}
		}
	}
}
