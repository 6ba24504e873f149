/*
 * Walks a workspace resource delta and reacts when the file open in this image editor is removed
 * or moved. Non-file resources return true so the walk descends into their children, while every
 * file returns false. A plain removal queues CloseEditorTask on the UI thread. A move points the
 * document at the new location and clears its changed flag, then queues a task that swaps the
 * editor input and refreshes its name and tooltip.
 */
package com.privavik.eclipse.imageeditor.editor;

import com.jhlabs.ie.CompositionDocument;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

final class ImageEditorDeltaVisitor implements IResourceDeltaVisitor {
	final ImageEditor.IEResourceChangeListener listener;
	
	ImageEditorDeltaVisitor(ImageEditor.IEResourceChangeListener listener) {
		this.listener = listener;
	}
	
	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();
		switch (resource.getType()) {
		case IResource.FILE:
			// Files other than the one this editor shows are skipped.
			if (!listener.isEditorFile(resource)) {
				return false;
			}
			switch (delta.getKind()) {
			case IResourceDelta.REMOVED:
				// MOVED_TO clear means the file was deleted outright rather than renamed or moved.
				if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0) {
					Display.getDefault().asyncExec(new CloseEditorTask(this));
				} else {
					IPath newPath = delta.getMovedToPath();
					IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(newPath);
					FileEditorInput input = new FileEditorInput(newFile);
					//reset all editor parts
					((CompositionDocument)listener.imageEditor.imageDocument).setFile(new File(input.getFile().getRawLocation().toOSString()));
					((CompositionDocument)listener.imageEditor.imageDocument).setChanged(false);
					// The document is updated before setInput so the part name and tooltip below
					// are read from the new input.
					// The part is updated on the UI thread, as the delta may arrive on a worker thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							listener.imageEditor.setInput(input);
							listener.imageEditor.setPartName(listener.imageEditor.getEditorInput().getName());
							listener.imageEditor.setTitleToolTip(listener.imageEditor.getEditorInput().getToolTipText());
							listener.imageEditor.firePropertyChange(IEditorPart.PROP_INPUT);
						}
					});
				}
				break;
			// Other delta kinds, such as content changes or additions, are ignored.
			default:
			}
			return false;
		}
		return true;
	}
}
