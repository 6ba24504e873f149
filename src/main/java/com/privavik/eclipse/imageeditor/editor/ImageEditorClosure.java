package com.privavik.eclipse.imageeditor.editor;

import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * The resource delta visitor the editor's resource listener walks a delta with. Each resource is
 * handed on to an ImageEditorDeltaVisitor bound to the same listener.
 */
final class ImageEditorClosure implements IResourceDeltaVisitor {
	private final ImageEditorDeltaVisitor visitor;

	ImageEditorClosure(ImageEditor.IEResourceChangeListener listener) {
		visitor = new ImageEditorDeltaVisitor(listener);
	}

	public boolean visit(IResourceDelta delta) throws CoreException {
		return visitor.visit(delta);
	}
}
