/*
 * Runnable that closes the visitor's image editor through its page without saving, meant for
 * Display.asyncExec.
 */
package com.privavik.eclipse.imageeditor.editor;

final class CloseEditorTask implements Runnable {
	final ImageEditorDeltaVisitor visitor;
	
	CloseEditorTask(ImageEditorDeltaVisitor visitor) {
		this.visitor = visitor;
	}
	
	public void run() {
		visitor.listener.imageEditor.getSite().getPage().closeEditor(
				visitor.listener.imageEditor, false);
	}
}
