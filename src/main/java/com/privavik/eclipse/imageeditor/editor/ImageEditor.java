/*
 * Hosts an image composition editor, built on AWT and Swing, inside an Eclipse editor part. init
 * checks the JRE and the input, builds or loads a CompositionDocument, and registers part,
 * document and workspace listeners. createPartControl then embeds an AWT frame through SWT_AWT and
 * creates the document window, the global and menu actions and the GEF tool palette. On activation
 * the editor hides unrelated menus, activates its window and starts the marching-ants thread;
 * deactivation and close undo this. Save and Save As write through the document's file format,
 * retry a failed GIF write with a NeuQuant-reduced image, and then update the editor input;
 * dispose releases everything in turn.
 */
package com.privavik.eclipse.imageeditor.editor;

import Acme.JPM.Encoders.GifEncoder;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.ui.util.ProLicenseSafeModeComposite;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.action.ExportImageAction;
import com.privavik.eclipse.imageeditor.action.FilterImageAction;
import com.privavik.eclipse.imageeditor.action.ImageControllerAction;
import com.privavik.eclipse.imageeditor.action.ToolPropertiesAction;
import com.privavik.eclipse.imageeditor.event.PartListenerAdapter;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.privavik.eclipse.imageeditor.palette.FlyoutPaletteComposite;
import com.privavik.eclipse.imageeditor.palette.ImageEditorPalettePreferences;
import com.privavik.eclipse.imageeditor.palette.ImageToolPaletteEntry;
import com.privavik.eclipse.imageeditor.palette.PaletteViewerProvider;
import com.privavik.eclipse.imageeditor.quantize.NeuQuant;
import com.privavik.eclipse.imageeditor.util.ImageEditorUtil;
import com.privavik.eclipse.imageeditor.view.IMEPropertySheetPage;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionController;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionEvent;
import com.jhlabs.ie.CompositionListener;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.ie.Tool;
import com.jhlabs.ie.io.FileFormatGIF;
import com.jhlabs.ie.io.FileFormatPNG;
import com.jhlabs.ie.tool.ArrowTool;
import com.jhlabs.ie.tool.TextTool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JRootPane;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerPreferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.editors.text.JavaFileEditorInput;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * The editor is also its own selection provider, and as a CompositionListener it turns image
 * changes from the composition into selection events while it is the page's active editor.
 */
public class ImageEditor extends EditorPart implements ISelectionProvider,
		CompositionListener {

	public static final String ID = "com.privavik.eclipse.imageeditor.editor.ImageEditor";
	/**
	 * Message key for the question text of the perspective-switch prompt in
	 * shouldSwitchToImagePerspective.
	 */
	private static final String SWITCH_PERSPECTIVE_KEY = "imageeditor.switchperspective.question";

	// AWT pieces
	Frame swt_awt_Frame;
	/**
	 * Heavyweight AWT panel placed in the SWT_AWT frame; it holds the JRootPane whose content pane
	 * hosts the document window.
	 */
	Panel swt_awt_Panel;
	private Container rootContentPane;
	/**
	 * Created only at the end of a successful createPartControl; while it is null, isInSafeMode
	 * reports safe mode and activation, close and getAdapter skip their document work.
	 */
	private DocumentWindow imageDocumentWindow;
	/**
	 * Set in init by initFileInput or initTempImageInput; it stays null when the file could not be
	 * read or the input names no file.
	 */
	Document imageDocument;
	/**
	 * Created lazily by getAdapter on the first property sheet request.
	 */
	private IMEPropertySheetPage propertySheetPage = null;
	/**
	 * Menu items hidden by editorPartActivated, kept so that editorPartDeactivated shows exactly
	 * those again; set to null when the part closes.
	 */
	private Vector hiddenItems;

	/**
	 * Non-null only between an activation and the next deactivation or close, which finish the
	 * thread and drop it.
	 */
	private CompositionApplication.MarchingAntsThread marchingAntsThread;

	// the GEF palette
	private FlyoutPaletteComposite paletteComposite;

	/**
	 * This is the root of the editor's GEF palette
	 */
	private PaletteViewerProvider paletteViewProvider;

	/**
	 * This is the "drawing" palette bar
	 */
	private PaletteGroup toolboxPaletteGroup;

	// End GEF pieces


	private ArrayList fileFormats;

	/**
	 * Keeps track of whether or not this editor is "active" so that actions can
	 * be enabled/disabled appropriately.
	 */
	private IPartListener partListener;

	/**
	 * Keeps track of Workspace resources so that this editor can respond to
	 * changes in resources within the Workspace.
	 */
	private IEResourceChangeListener resourceManager;

	// Tools/actions on tools...
	private ImageToolPaletteEntry arrowToolEntry;
	private Tool arrowTool;
	/**
	 * Action behind the tool-properties palette entry; it is null until createPaletteActions runs,
	 * which editorPartActivated checks before using it.
	 */
	private ToolPropertiesAction toolProperties;

	/**
	 * The list of ImageControllerActions. We keep track of these so that we can
	 * dispose them.
	 */
	private ImageControllerAction pasteAction;
	private ImageControllerAction revertAction;
	private ImageControllerAction printAction;
	private ImageControllerAction undoAction;
	private ImageControllerAction redoAction;
	private ImageControllerAction cutAction;
	private ImageControllerAction copyAction;
	private ImageControllerAction selectAllAction;
	private ImageControllerAction clearAction;
	private ImageToolPaletteEntry textToolEntry;
	/**
	 * Text tool found among the plugin tools; it is given this editor on palette creation and on
	 * each activation, and null on dispose.
	 */
	private TextTool textTool;
	private ImageToolPaletteEntry toolPropertyEntry;

	/** Listen for changes to the document. */
	private PropertyChangeListener imageDocumentListener;

	/** Selection changed listeners for this provider */
	private ListenerList selectionChangedListeners = new ListenerList();

	/** semaphore for a current selection change */
	private boolean selectionStarted = false;

	/**
	 * Swing root pane inside swt_awt_Panel; its content pane is handed to the document window and
	 * later to disposeDocument.
	 */
	private JRootPane rootPane;

	/**
	 * This variable is used to determine if there was a problem loading an
	 * image. If the variable is not null then the problem is caught in
	 * createPartControl() method and displayed.
	 */
	private IOException initException;

	/**
	 * Room for four items, the number of menu ids that editorPartActivated can hide.
	 */
	public ImageEditor() {
		hiddenItems = new Vector(4);
	}

	/*
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// Saving stops quietly when this check returns false; a PrivavikCoreRTException from it
		// gets its stack trace refilled at this point and is thrown on to the caller.
		try {
			if (!vU.AP__111164asdfae2342fa(true))
				return;
		} catch (PrivavikCoreRTException t) {
			t.fillInStackTrace();
			throw t;
		}

		// A TempImageEditorInput has no file yet, so its first save goes through doSaveAs, which
		// asks for a location and switches the input.
		if (getEditorInput() instanceof TempImageEditorInput) {
			// New image is being saved for the first time. Treat it like a
			// "Save As"
			doSaveAs();
			return;
		}

		// Set only after the write succeeds; the name, tooltip, PROP_INPUT event and workspace
		// refresh below run only then.
		boolean shouldFinish = false;
		try {
			CompositionDocument imageDocument = (CompositionDocument) this.imageDocument;
			File file = null;
			IEditorInput input = getEditorInput();
			// The target comes from the current input: a workspace file's raw location or an
			// external file's path; any other input leaves file null.
			if (input instanceof FileEditorInput) {
				FileEditorInput fileInput = (FileEditorInput) input;
				file = new File(fileInput.getFile().getRawLocation()
						.toOSString());
			} else if (input instanceof JavaFileEditorInput) {
				JavaFileEditorInput fileInput = (JavaFileEditorInput) input;
				file = new File(fileInput.getPath().toOSString());
			}
			// The document's file is set before writing, so the normal write and the GIF fallback
			// both go to this path.
			imageDocument.setFile(file);
			quantizeAndSaveGIF(imageDocument, file);

			shouldFinish = true;
			// Clearing the changed flag makes isDirty return false, since isDirty reads that flag
			// directly.
			imageDocument.setChanged(false);
		} catch (Throwable t) {
			// Any Throwable, errors included, is shown in a dialog with its message and logged
			// under the core plugin id; the changed flag stays set, so the editor remains dirty.
			IStatus status = new Status(IStatus.ERROR,
					"com.privavik.eclipse.core", 0, Messages
							.getString("ImageEditor_Error"), t); //$NON-NLS-1$ //$NON-NLS-2$
			if (status == null || status.getSeverity() != IStatus.CANCEL) {
				String title = Messages.getString("ImageEditor_Save_as"); //$NON-NLS-1$
				String msg = MessageFormat
						.format(
								Messages
										.getString("ImageEditor_Error_accessing_file"), new Object[] { t.getMessage() }); //$NON-NLS-1$
				MessageDialog.openError(this.getSite().getShell(), title, msg);
				ImageEditorPlugin.getDefault().getLog().log(status);
			}
		}

		if (shouldFinish) {
			setPartName(getEditorInput().getName());
			setTitleToolTip(getEditorInput().getToolTipText());
			firePropertyChange(PROP_INPUT);

			// The refresh lets the workspace see bytes written through java.io; any exception
			// here, including one from an input that is not a workspace file, is ignored so a
			// finished save is not reported as failed.
			try {
				((IFileEditorInput) getEditorInput()).getFile().refreshLocal(
						IResource.DEPTH_ZERO, null);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Brings the workspace in line after a save: a workspace input refreshes its own file, while a
	 * temporary input refreshes the parent folder and then switches the editor to an input for the
	 * file the document now holds.
	 */
	protected void finishSave(IProgressMonitor monitor) {
		// set input
		if (getEditorInput() instanceof IFileEditorInput) {
			FileEditorInput fileInput = (FileEditorInput) getEditorInput();
			try {
				fileInput.getFile().refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (CoreException e) {
				// ignore
			}
		} else if (getEditorInput() instanceof TempImageEditorInput) {
			File file = this.imageDocument.getFile();
			refreshLocalFolder(file);
			resetInputForFile(file);
		} else if (getEditorInput() instanceof JavaFileEditorInput) {

		}
	}

	/**
	 * Returns null when the contributor is not an EditorActionBarContributor or has no action
	 * bars; getProgressMonitor treats that null as having no status line.
	 */
	private IStatusLineManager getStatusLineManager() {
		IEditorActionBarContributor original = getEditorSite()
				.getActionBarContributor();
		if (!(original instanceof EditorActionBarContributor)) {
			return null;
		}
		IActionBars actionBars = ((EditorActionBarContributor) original)
				.getActionBars();
		if (actionBars == null) {
			return null;
		}
		return actionBars.getStatusLineManager();
	}

	/**
	 * Never returns null: without a status line monitor it falls back to a NullProgressMonitor, so
	 * the save code can call setCanceled freely.
	 */
	private IProgressMonitor getProgressMonitor() {
		IProgressMonitor pm = null;

		IStatusLineManager statusLine = this.getStatusLineManager();

		if (statusLine != null) {
			pm = statusLine.getProgressMonitor();
		}

		return pm != null ? pm : new NullProgressMonitor();
	}

	/**
	 * Maps a local file store to its workspace file by location; it returns null both when no
	 * workspace file has that location and when several do, as with linked resources.
	 */
	private IFile getWorkspaceFile(IFileStore file) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile[] files = root.findFilesForLocation(new Path(file.toURI()
				.getPath()));
		if (files != null && files.length == 1) {
			return files[0];
		}
		return null;
	}

	/*
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
		// Same early exit and rethrow as in doSave, before any dialog opens.
		try {
			if (!vU.AP__111164asdfae2342fa(true))
				return;
		} catch (PrivavikCoreRTException t) {
			t.fillInStackTrace();
			throw t;
		}

		Shell displayShell = getSite().getShell();
		IProgressMonitor monitor = getProgressMonitor();
		IEditorInput input = null;
		FileFormat format = null;

		// In a standalone application, or for a file outside the workspace, a file-system dialog
		// picks the target; otherwise a workspace dialog does.
		boolean standAlone = ImageEditorPlugin.getDefault().isRCP();

		if (getEditorInput() instanceof JavaFileEditorInput || standAlone) {

			ImageSaveAsDialog dlg = new ImageSaveAsDialog(displayShell, this,
					getProgressMonitor());
			if (dlg.open() != Window.OK) {
				return;
			}

			// get the settings and stop if empty
			String path = dlg.getResult();
			// Index into fileFormats of the format picked in the dialog; it is used only when the
			// typed name ends in no known extension.
			int pos = dlg.getFileFormatIndex();

			if (path == null || path.length() <= 0) {
				return;
			}

			// If the picked format's first extension is ".png", typing "pic" matches no format, so
			// the format at pos is used and the path becomes "pic.png"; typing "pic.gif" with a
			// writable format listing ".gif" takes that format and ignores the dialog choice.
			format = getFileFormatFromFileName(path, fileFormats);
			if (format == null) {
				format = (FileFormat) fileFormats.get(pos);
				String extensions[] = format.getFileExtensions();
				if (extensions.length > 0) {
					path += extensions[0];
				}
			}

			File newFile = new File(path);
			// An existing file raises a Yes/No warning with No as default; Yes returns 0, which
			// equals Window.OK, and any other answer cancels the monitor and returns without
			// writing.
			if (newFile.exists()) {
				MessageDialog dialog = new MessageDialog(displayShell,
						Messages.getString("ImageEditor_Save_as"), //$NON-NLS-1$
						null, MessageFormat
								.format(
										Messages
												.getString("ImageEditor_File_alredy_exists"), new Object[] { path }), //$NON-NLS-1$
						MessageDialog.WARNING, new String[] {
								IDialogConstants.YES_LABEL,
								IDialogConstants.NO_LABEL }, 1);
				if (dialog.open() != Window.OK && monitor != null) {
					monitor.setCanceled(true);
					return;
				}
			}

			// A workspace file at that location becomes a FileEditorInput so the editor stays
			// bound to the resource; otherwise the file is opened as an external
			// JavaFileEditorInput.
			IFileStore store = EFS.getLocalFileSystem().getStore(
					newFile.toURI());

			IFile workspaceFile = getWorkspaceFile(store);
			if (workspaceFile != null) {
				input = new FileEditorInput(workspaceFile);
			} else {
				input = new JavaFileEditorInput(store);
			}
		} else {
			// The dialog starts with the current format preselected through getFileFormatIndex,
			// and with the original file, or the part name for an unsaved image, as the suggested
			// target.
			WorkspaceImageDialog dlg = new WorkspaceImageDialog(displayShell,
					fileFormats, getFileFormatIndex());
			IFile originalFile = null;
			if (getEditorInput() instanceof IFileEditorInput) {
				originalFile = ((IFileEditorInput) getEditorInput()).getFile();
			}
			if (originalFile != null) {
				dlg.setOriginalFile(originalFile);
			} else {
				dlg.setOriginalName(getPartName());
			}
			dlg.create();
			// Cancel, or a dialog that returns no path, marks the monitor canceled so the caller
			// knows nothing was saved.
			if (dlg.open() == Window.CANCEL) {
				if (monitor != null)
					monitor.setCanceled(true);
				return;
			}

			IPath path = dlg.getResult();
			if (path == null) {
				if (monitor != null)
					monitor.setCanceled(true);
				return;
			}

			format = dlg.getFormat();

			// getFile only builds a handle; the file need not exist before the write below creates
			// it.
			IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
					path);
			input = new FileEditorInput(newFile);
		}

		boolean shouldFinish = false;
		// what a failed write gives back, so that a later Save writes the old input as before
		FileFormat oldFormat = ((CompositionDocument) this.imageDocument).getFileFormat();
		File oldFile = this.imageDocument.getFile();
		try {
			CompositionDocument imageDocument = (CompositionDocument) this.imageDocument;
			File file = null;
			if (input instanceof FileEditorInput) {
				FileEditorInput fileInput = (FileEditorInput) input;
				file = new File(fileInput.getFile().getRawLocation()
						.toOSString());
			} else if (input instanceof JavaFileEditorInput) {
				JavaFileEditorInput fileInput = (JavaFileEditorInput) input;
				file = new File(fileInput.getPath().toOSString());
			}
			// The format is set before writing, so that writeFile and the GIF fallback use the
			// chosen format; a failed write puts back the old format and file.
			imageDocument.setFileFormat(format);
			imageDocument.setFile(file);
			quantizeAndSaveGIF(imageDocument, file);

			shouldFinish = true;
			imageDocument.setChanged(false);
		} catch (Throwable t) {
			((CompositionDocument) this.imageDocument).setFileFormat(oldFormat);
			this.imageDocument.setFile(oldFile);
			IStatus status = new Status(IStatus.ERROR,
					"com.privavik.eclipse.core", 0, Messages
							.getString("ImageEditor_Error"), t); //$NON-NLS-1$ //$NON-NLS-2$
			if (status == null || status.getSeverity() != IStatus.CANCEL) {
				MessageDialog.openError(displayShell,
						Messages.getString("ImageEditor_Save_as"), //$NON-NLS-1$
						MessageFormat
								.format(
										Messages
												.getString("ImageEditor_Error_accessing_file"), new Object[] { t.getMessage() })); //$NON-NLS-1$
				ImageEditorPlugin.getDefault().getLog().log(status);
			}
		}

		// The editor moves to the new input only after success, so a failed Save As keeps the old
		// input, name and tooltip.
		if (shouldFinish) {
			setInput(input);
			setPartName(getEditorInput().getName());
			setTitleToolTip(getEditorInput().getToolTipText());
			firePropertyChange(PROP_INPUT);

			try {
				((IFileEditorInput) getEditorInput()).getFile().refreshLocal(
						IResource.DEPTH_ZERO, null);
			} catch (Exception e) {
			}
		}

		// The monitor ends canceled exactly when the write did not succeed; the early returns
		// above set it themselves.
		if (monitor != null)
			monitor.setCanceled(!shouldFinish);

	}

	/**
	 * Test to see if the extension of the file matches one of the file
	 * extensions for the file format.
	 * 
	 * Returns the FileFormat with extension matching that of the given
	 * filename.
	 * 
	 */
	public static FileFormat getFileFormatFromFileName(String filename,
			Collection fileFormats) {
		// Formats are tried in collection order and the first one with a matching suffix wins;
		// endsWith is case-sensitive, so "pic.PNG" does not match a ".png" extension, and no
		// match, or an empty collection, gives null.
		for (Iterator iter = fileFormats.iterator(); iter.hasNext();) {
			FileFormat format = (FileFormat) iter.next();
			String[] extensions = format.getFileExtensions();
			for (int j = 0; j < extensions.length; j++) {
				if (filename.endsWith(extensions[j]))
					return format;
			}
		}
		return null;
	}

	/**
	 * Write the image; if that fails for a GIF, quantize the image with the
	 * NeuQuant color quantizer and write it as GIF.
	 * 
	 * @param imageDocument
	 *            document associated with image
	 * @param file
	 *            File in which to save the image
	 */
	private void quantizeAndSaveGIF(CompositionDocument imageDocument, File file)
			throws IOException, FileNotFoundException {
		// The document's own writer is tried first. Only a GIF that fails to write is reduced with
		// NeuQuant and encoded again, and it is then read back so the document shows the reduced
		// palette. For other formats, the IOException from the first write is passed on.
		try {
			imageDocument.writeFile(file);
		} catch (java.io.IOException e) {
			// Only GIF gets the retry, since a GIF holds at most 256 colors; any other format
			// passes on the original IOException.
			if (imageDocument.getFileFormat() instanceof FileFormatGIF) {
				BufferedImage dest = null;
				NeuQuant n = new NeuQuant(imageDocument.getComposition()
						.getCompositeImage());
				dest = n.getBufferedImage();
				// The stream is closed in finally so a failing encode does not leave the file
				// open; the encoder reads the pixels through the image's ImageProducer from
				// getSource.
				FileOutputStream out = new FileOutputStream(file);
				try {
					GifEncoder ge = new GifEncoder(dest.getSource(), out);
					ge.encode();
				} finally {
					out.close();
				}
				imageDocument.readFile(file);
			} else {
				throw e;
			}
		}

	}

	/**
	 * When the document's file is still the current workspace input's file, only that resource is
	 * refreshed; otherwise the parent folder is refreshed and the input is rebuilt for the new
	 * file, inside or outside the workspace.
	 */
	public void finishSaveAs() {
		File file = imageDocument.getFile();

		if (getEditorInput() instanceof FileEditorInput) {
			FileEditorInput fileInput = (FileEditorInput) getEditorInput();

			if (file.equals(new File(fileInput.getFile().getRawLocation()
					.toOSString()))) {
				try {
					((IFileEditorInput) getEditorInput()).getFile().refreshLocal(
							IResource.DEPTH_ZERO, null);
				} catch (CoreException e) {
				}
				return;
			}
		}

		refreshLocalFolder(file);
		resetInputForFile(file);
	}

	/**
	 * Resolves the parent folder of file, first as a file location and then as a container;
	 * findMember confirms the resource exists before the one-level refresh, and a missing resource
	 * or a failed refresh ends quietly.
	 */
	protected void refreshLocalFolder(File file) {
		IWorkspaceRoot root = Util.getWorkspace().getRoot();

		Path fileLoc = new Path(file.getParentFile().getAbsolutePath());

		IResource res = root.getFileForLocation(fileLoc);

		if (res == null) {
			res = root.getContainerForLocation(fileLoc);
		}

		if (res == null) {
			return;
		}

		res = root.findMember(res.getFullPath());

		if (res == null) {
			return;
		}

		try {
			res.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
		}
	}

	/**
	 * A null file leaves the input as it is; a file under the workspace becomes a FileEditorInput
	 * and any other a JavaFileEditorInput, after which name, tooltip and PROP_INPUT are updated
	 * just as after Save As.
	 */
	protected void resetInputForFile(File file) {
		if (file == null) {
			return;
		}

		IWorkspace w = Util.getWorkspace();
		IWorkspaceRoot root = w.getRoot();

		IResource res = root.getFileForLocation(new Path(file
				.getAbsolutePath()));

		if (res != null) {
			setInput(new FileEditorInput((IFile) res));
		} else {
			setInput(new JavaFileEditorInput(new LocalFile(file)));
		}
		setPartName(getEditorInput().getName());
		setTitleToolTip(getEditorInput().getToolTipText());
		firePropertyChange(PROP_INPUT);
	}

	/**
	 * Returns the message for the first unmet requirement, or null when the platform passes: Linux
	 * is tested against JRE 1.5.0 and Windows against 1.4.2, Mac is refused unless the
	 * experimental flag is defined, and other platforms always pass.
	 */
	public static String isCompatibleJava() {
		if (Util.isLinuxPlatform()) {
			if (!Util.testJreVersion(1, 5, 0)) {
				return Messages
						.getString("ImageEditor_Image_Editor_requires_JRE_for_Linux_version"); //$NON-NLS-1$
			}
		} else if (Util.isWindowsPlatform()) {
			if (!Util.testJreVersion(1, 4, 2)) {
				return Messages
						.getString("ImageEditor_Image_Editor_requires_JRE_for_Windows_version"); //$NON-NLS-1$
			}
		} else if (Util.isMacPlatform() && !Util.isMacExperimentalDefined()) {
			return Messages
					.getString("ImageEditor_Image_Editor_is_unsupported_on_the_MAC"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * With && binding tighter than ||, version 3.1.1 warns because minor is 1 and service 1 is
	 * below 2, any 3.0.x warns because minor 0 is below 1, and 3.1.2 or 3.2.0 pass; majors other
	 * than 3 are never tested.
	 */
	private void testEclipseBase() {
		PluginVersionIdentifier version = Platform.getPluginRegistry()
				.getPluginDescriptor("org.eclipse.platform")
				.getVersionIdentifier();
		// warn if invalid Eclipse platform version
		if (version.getMajorComponent() == 3) {
			if (version.getMinorComponent() == 1
					&& version.getServiceComponent() < 2
					|| version.getMinorComponent() < 1) {
				MessageDialog
						.openWarning(
								null,
								Messages
										.getString("ImageEditor_Invalid_Eclipse_Platform_Warning"), //$NON-NLS-1$
								Messages
										.getString("ImageEditor_Warning_Requested_Eclipse_Version")); //$NON-NLS-1$
			}
		}
	}

	/*
	 * @see IEditorPart.init(IEditorSite, IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// All checks run before setSite and setInput, so an incompatible JRE, an unsupported input
		// or a failed plugin test stops the part before any listener is registered.
		String compatProblems = isCompatibleJava();
		if (compatProblems != null) {
			throw new PartInitException(compatProblems);
		}
		if (!isInputAcceptable(input)) {
			throw new PartInitException(
					Messages
							.getString("ImageEditor_Unsupported_file_input_type")); //$NON-NLS-1$
		}

		String partError = ImageEditorPlugin.testCompatibility();
		if (partError != null) {
			throw new PartInitException(partError);
		}

		setSite(site);
		setInput(input);
		setPartName(input.getName());

		// Only formats that can write are kept; this list feeds both save dialogs, the extension
		// lookup in doSaveAs and getFileFormatIndex.
		fileFormats = new ArrayList();
		for (Enumeration e = IMEInterface.getDefault().getApplication().fileFormats
				.elements(); e.hasMoreElements();) {
			FileFormat format = (FileFormat) e.nextElement();
			if (format.canWrite())
				fileFormats.add(format);
		}

		// Hook up the listener to get notified when this editor is
		// activated, deactivated or closed.
		partListener = new PartListenerAdapter() {

			/**
			 * Multiplex this part close event to listener classes.
			 * 
			 * @param part
			 *            The part that is closed.
			 */
			public void partClosed(IWorkbenchPart part) {
				if (part == ImageEditor.this) {
					editorPartClosed();
				}
			}

			/**
			 * Multiplex this part activation event to listener classes.
			 * 
			 * @param part
			 *            The activated part.
			 */
			public void partActivated(IWorkbenchPart part) {
				if (part == ImageEditor.this) {
					editorPartActivated();
				}
			}

			/**
			 * Multiplex this part deactivation event to listener classes.
			 * 
			 * @param part
			 *            The deactivated part.
			 */
			public void partDeactivated(IWorkbenchPart part) {
				if (part == ImageEditor.this) {
					editorPartDeactivated();
				}
			}
		};
		// The listener is added to the whole page, so it hears about every part; each callback
		// first compares the part with this editor.
		site.getPage().addPartListener(partListener);

		// A TempImageEditorInput builds a new document in memory; other inputs load from disk,
		// which stores an IOException in initException instead of throwing it.
		if (input instanceof TempImageEditorInput) {
			initTempImageInput((TempImageEditorInput) input);
		} else {
			initFileInput(input);
		}
		// After a failed load no document listener, perspective switch or resource listener is set
		// up; createPartControl then shows the error and dispose returns early.
		if (initException == null) {
			imageDocumentListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Only the "changed" property matters; firePropertyChange is posted through
					// SWTUtil.postOnDisplayQueue rather than called from the listener directly.
					if (evt.getPropertyName().equals("changed")) {

						SWTUtil.postOnDisplayQueue(new Runnable() {

							public void run() {
								firePropertyChange(IEditorPart.PROP_DIRTY);

							}
						});
					}
				}
			};
			imageDocument.addPropertyChangeListener(imageDocumentListener);

			switchToImagePerspective();
			resourceManager = new IEResourceChangeListener();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(
					resourceManager);
		}
	}

	/**
	 * Must agree with the inputs that getImageFile and initTempImageInput can handle; any other
	 * input fails init with a PartInitException.
	 */
	protected boolean isInputAcceptable(IEditorInput input) {
		return input instanceof IFileEditorInput
				|| input instanceof JavaFileEditorInput
				|| input instanceof TempImageEditorInput;
	}

	protected IAction getGlobalEditorAction(String actionId) {
		return getEditorSite().getActionBars().getGlobalActionHandler(actionId);
	}

	/**
	 * A loaded document is marked unchanged so a freshly opened file is not dirty; an IOException
	 * is kept for createPartControl rather than thrown, so the part still opens and can report it,
	 * and a null file leaves imageDocument null.
	 */
	protected void initFileInput(IEditorInput input) throws PartInitException {
		File file = null;
		file = getImageFile(input);

		if (file != null) {
			try {
				this.imageDocument = IMEInterface.getDefault()
						.createImageDocument(file);
				if (imageDocument != null) {
					this.imageDocument.setChanged(false);
				}

				addCompositionListener();
			} catch (IOException e) {
				this.initException = e;
			}
		}
	}

	/**
	 * @param input
	 * @return File image file being opened
	 */
	protected File getImageFile(IEditorInput input) {
		// Returns null for any input that is neither a workspace file nor an external file, for
		// example a TempImageEditorInput.
		File file;
		if (input instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) input;
			file = new File(fileInput.getFile().getRawLocation().toOSString());
		} else if (input instanceof JavaFileEditorInput) {
			JavaFileEditorInput fileInput = (JavaFileEditorInput) input;
			IPath path = fileInput.getPath();
			file = new File(path.toOSString());
		} else {
			file = null;
		}
		return file;
	}

	/**
	 * A supplied image becomes a document already marked changed, so it shows as dirty until
	 * saved. Without one, the fill-type label decides the fill: the transparent label gives 0, the
	 * background label gives the application's background color, and any other label leaves -1.
	 */
	protected void initTempImageInput(TempImageEditorInput input)
			throws PartInitException {
		if (input.getImage() != null) {
			this.imageDocument = new CompositionDocument(IMEInterface
					.getDefault().getApplication(), input.getImage());
			this.imageDocument.setChanged(true);
		} else {
			int fillType = -1;
			String fillTypeString = input.getFillType();
			if (fillTypeString
					.equals(IMEMessages.getString("imageeditor.wizard.new.filltype.transparent"))) { //$NON-NLS-1$
				fillType = 0;
			} else if (fillTypeString
					.equals(IMEMessages.getString("imageeditor.wizard.new.filltype.bgcolor"))) { //$NON-NLS-1$
				fillType = IMEInterface.getDefault().getApplication()
						.getBgColor();
			}
			this.imageDocument = new CompositionDocument(IMEInterface
					.getDefault().getApplication(), input.getInitialWidth(),
					input.getInitialHeight(), fillType);
		}

		addCompositionListener();
	}

	/**
	 * Registers only for a CompositionDocument; a null document from a failed load registers
	 * nothing, since instanceof is false for null.
	 */
	private void addCompositionListener() {
		CompositionDocument doc = null;

		if (imageDocument instanceof CompositionDocument) {
			doc = (CompositionDocument) imageDocument;
			doc.getComposition().addCompositionListener(this);
		}

	}

	protected void editorPartActivated() {
		// Runs on every activation; the isVisible test skips items already hidden, so no item
		// enters hiddenItems twice.
		if (isInSafeMode())
			return;

		// Hide menus that don't apply to the image editor
		IMenuManager manager = getEditorSite().getActionBars()
				.getMenuManager();
		IContributionItem items[] = manager.getItems();
		if (items == null)
			return;

		// Menu ids hidden while this editor is active and shown again on deactivation.
		String ids[] = { "navigate", "project", "org.eclipse.search.menu",
				"org.eclipse.ui.run" };
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if (item == null) {
				continue;
			}
			String id = item.getId();
			for (int j = 0; j < ids.length; j++) {
				if (ids[j].equals(id) && item.isVisible()) {
					item.setVisible(false);
					hiddenItems.add(item);
				}
			}
		}

		// record whether the image has changed since the
		// image document maintains the changed status even
		// while it gets switched among windows
		boolean wasImageChanged = false;
		if (imageDocument != null) {
			wasImageChanged = imageDocument.isChanged();
		}

		// The application object is shared through IMEInterface.getDefault() by every open image
		// editor, so each activation points it at this editor's window.
		IMEInterface.getDefault().getApplication().activateWindow(
				imageDocumentWindow);

		// reset the changed flag to preserve its value
		if (imageDocument != null) {
			imageDocument.setChanged(wasImageChanged);
		}

		// start the marching ants thread
		if (marchingAntsThread == null) {
			// The null test keeps a second activation without a deactivation in between from
			// starting a second thread.
			marchingAntsThread = IMEInterface.getDefault().getApplication().new MarchingAntsThread();
			marchingAntsThread.start();
		}

		// update palette enablement
		ImageEditorUtil.refreshPartChildren(this.paletteViewProvider
				.getPaletteViewer().getRootEditPart());

		// Hook this editor up to the tool properties action
		if (this.toolProperties != null)
			this.toolProperties.setActiveEditor(this.toolProperties, this);

		// make this editor the target of the global actions
		if (pasteAction != null)
			createGlobalHandlers();

		// and again for text...
		if (textTool != null) {
			textTool.setActiveEditor(this);
		}
	}

	/**
	 * Shows exactly the items hidden on activation and empties the list, so the next activation
	 * starts clean; the ants thread is finished and a new one is made on the next activation.
	 */
	protected void editorPartDeactivated() {
		// reshow hidden items
		for (Iterator iter = hiddenItems.iterator(); iter.hasNext();) {
			IContributionItem item = (IContributionItem) iter.next();
			item.setVisible(true);
		}
		hiddenItems.clear();

		// disable marching ants
		if (this.marchingAntsThread != null)
			this.marchingAntsThread.finish();
		this.marchingAntsThread = null;
	}

	/**
	 * In safe mode there is no document window or document listener to remove, so only the shared
	 * cleanup runs; hiddenItems becomes null here, so no activation may follow for this part.
	 */
	protected void editorPartClosed() {
		if (!isInSafeMode()) {
			// Clean up the view.
			if (imageDocument != null) {
				imageDocument.removePropertyChangeListener(imageDocumentListener);
			}
			imageDocumentListener = null;
			imageDocumentWindow.closeWindow(false);
		}

		hiddenItems.clear();
		hiddenItems = null;

		// disable marching ants
		if (this.marchingAntsThread != null) {
			this.marchingAntsThread.finish();
			this.marchingAntsThread = null;
		}

		fireCloseSelectionChanged();
	}

	/*
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		// A null document, as after a failed load, is never dirty, so the workbench offers no save
		// for it.
		if (imageDocument == null) {
			return false;
		} else {
			return imageDocument.isChanged();
		}
	}

	/*
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * True until createPartControl has built the document window, and for good if it returned
	 * early because of a load error or a throwing check.
	 */
	private boolean isInSafeMode() {
		return imageDocumentWindow == null;
	}

	/**
	 * A load error shows the error and builds nothing. Here only a throw from the check matters,
	 * since its return value is ignored; a throw puts a ProLicenseSafeModeComposite in the parent
	 * and leaves the part in safe mode.
	 */
	public void createPartControl(Composite parent) {
		if (initException != null) {
			displayInitProblem(parent.getShell());
			return;
		}
		try {
			vU.AP__111164asdfae2342fa(true);
		} catch (Throwable t) {
			new ProLicenseSafeModeComposite(parent, SWT.NONE);
			return;
		}

		// Build the main frame
		Composite root = createRoot(parent);

		// paletteViewProvider is assigned inside the argument list, so it is set before
		// createPaletteActions and editorPartActivated use it.
		paletteComposite = new FlyoutPaletteComposite(root,
				SWT.BORDER, getSite().getPage(),
				paletteViewProvider = createPaletteViewProvider(),
				getFlyoutPreferences());

		paletteComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// SWT_AWT.new_Frame needs a composite with SWT.EMBEDDED; NO_BACKGROUND keeps SWT from
		// painting over the AWT content.
		Composite pc = new Composite(paletteComposite, SWT.EMBEDDED
				| SWT.NO_BACKGROUND);
		pc.setLayout(new GridLayout());
		pc.setLayoutData(new GridData(GridData.FILL_BOTH));

		paletteComposite.setGraphicalControl(pc);

		// Create an AWT frame so we can embed & use a Swing JPanel
		try {
			// The property asks AWT not to erase the background before each paint, which cuts
			// flicker in the embedded frame; failures to set it are ignored.
			System.setProperty("sun.awt.noerasebackground", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NoSuchMethodError error) {
		} catch (Exception ex) {
		}
		swt_awt_Frame = SWT_AWT.new_Frame(pc);
		// Activating the SWT composite passes focus on to the AWT frame, so keyboard input reaches
		// the image window.
		pc.addListener(SWT.Activate, new Listener() {

			public void handleEvent(Event e) {
				if (e.type == SWT.Activate) {
					if (swt_awt_Frame != null) {
						swt_awt_Frame.requestFocus();
					}
				}
			}
		});

		// update normally clears and calls paint; the added paintAll also repaints every child
		// component after that.
		swt_awt_Panel = new Panel(new BorderLayout()) {
			public void update(Graphics g) {
				super.update(g);
				paintAll(g);
			}
		};

		// add the AWT panel
		swt_awt_Frame.add(swt_awt_Panel);
		rootPane = new JRootPane();
		swt_awt_Panel.add(rootPane);

		// create the document and embed it
		rootContentPane = rootPane.getContentPane();
		// From here on imageDocumentWindow is set, so isInSafeMode returns false and activation,
		// close and getAdapter do their full work.
		imageDocumentWindow = IMEInterface.getDefault().createDocumentWindow(
				imageDocument, rootContentPane);

		// Validate the frame to layout components.
		swt_awt_Frame.validate();

		// add menu items and palette entries
		createEditorActions();
		// Runs after the flyout and its viewer exist, because it fills the viewer's palette root;
		// editorPartActivated later refreshes the entries' enablement.
		createPaletteActions();

		// From now on the site asks this editor for its selection through getSelection.
		getSite().setSelectionProvider(this);
	}

	/**
	 * Closing is put off until the workbench reports this part opened; the one-shot listener
	 * removes itself first and then closes the editor. Meanwhile the error is logged and shown in
	 * a modal dialog.
	 */
	private void displayInitProblem(Shell shell) {
		IPartService partService = getEditorSite().getWorkbenchWindow()
				.getPartService();
		partService.addPartListener(new IPartListener() {
			public void partOpened(IWorkbenchPart part) {
				if (part == ImageEditor.this) {
					partService.removePartListener(this);
					EditorUtil.closeEditorForInput(getEditorInput(), false);
				}
			}

			public void partDeactivated(IWorkbenchPart part) {

			}

			public void partClosed(IWorkbenchPart part) {

			}

			public void partBroughtToTop(IWorkbenchPart part) {

			}

			public void partActivated(IWorkbenchPart part) {

			}
		});
		ImageEditorPlugin.getDefault().log("Image Loading Error", initException, IStatus.ERROR);
		MessageDialog imageInitProblem = new MessageDialog(shell,
				Messages.getString("ImageEditor_loading_error_title"),
				null, Messages.getString("ImageEditor_loading_error_dialog"), MessageDialog.ERROR, new String[] { "OK" }, 0);
		imageInitProblem.open();
	}

	/**
	 * Zero margins and spacing let the palette flyout fill the editor area edge to edge.
	 */
	private static Composite createRoot(Composite parent) {
		Composite root = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		root.setLayout(layout);
		return root;
	}

	private PaletteViewerProvider createPaletteViewProvider() {
		return new PaletteViewerProvider(new PaletteRoot());
	}

	private FlyoutPaletteComposite.FlyoutPreferences getFlyoutPreferences() {
		return new ImageEditorPalettePreferences();
	}

	/**
	 * Points the standard workbench commands at this editor's actions, with DELETE going to
	 * clearAction, and updateActionBars applies them; it runs on creation and on each activation,
	 * so the handlers follow the active image editor.
	 */
	private void createGlobalHandlers() {
		IActionBars actionBars = getEditorSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.REVERT.getId(),
				revertAction);
		actionBars.setGlobalActionHandler(ActionFactory.PRINT.getId(),
				printAction);
		actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(),
				undoAction);
		actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(),
				redoAction);
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
				copyAction);
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
				pasteAction);
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
				selectAllAction);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				clearAction);
		actionBars.updateActionBars();
	}

	/**
	 * Each action is bound to this editor and given a name string plus a label; only print and
	 * selectAll are enabled explicitly here.
	 */
	protected void createEditorActions() {
		String revertLabel = Messages.getString("ImageEditor_Revert"); //$NON-NLS-1$
		revertAction = new ImageControllerAction(this, "revert", revertLabel); //$NON-NLS-1$ //$NON-NLS-2$

		String printText = Messages.getString("ImageEditor_Print"); //$NON-NLS-1$
		printAction = new ImageControllerAction(this, "print", printText); //$NON-NLS-1$ //$NON-NLS-2$
		printAction.setEnabled(true);

		// Edit actions
		String undoLabel = Messages.getString("ImageEditor_Undo"); //$NON-NLS-1$
		undoAction = new ImageControllerAction(this, "undo", undoLabel); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		String redoLabel = Messages.getString("ImageEditor_Redo"); //$NON-NLS-1$
		redoAction = new ImageControllerAction(this, "redo", redoLabel); //$NON-NLS-1$ //$NON-NLS-2$

		String cutLabel = Messages.getString("ImageEditor_Cut"); //$NON-NLS-1$
		cutAction = new ImageControllerAction(this, "cut", cutLabel); //$NON-NLS-1$ //$NON-NLS-2$

		String copyLabel = Messages.getString("ImageEditor_Copy"); //$NON-NLS-1$
		copyAction = new ImageControllerAction(this, "copy", copyLabel); //$NON-NLS-1$ //$NON-NLS-2$

		String pasteLabel = Messages.getString("ImageEditor_Paste"); //$NON-NLS-1$
		pasteAction = new ImageControllerAction(this, "paste", pasteLabel); //$NON-NLS-1$ //$NON-NLS-2$

		String selectAllLabel = Messages.getString("ImageEditor_Select_All"); //$NON-NLS-1$
		selectAllAction = new ImageControllerAction(this, "selectAll", selectAllLabel); //$NON-NLS-1$ //$NON-NLS-2$
		selectAllAction.setEnabled(true);
		IMenuManager manager = getEditorSite().getActionBars().getMenuManager();

		// clearAction overrides the delete action
		String clearLabel = Messages.getString("ImageEditor_Clear"); //$NON-NLS-1$
		clearAction = new ImageControllerAction(this, "clear", clearLabel); //$NON-NLS-1$ //$NON-NLS-2$

		addFiltersToMenu(manager);
		addExportsToMenu(manager);

		// Hook up global handlers
		createGlobalHandlers();
	}

	/**
	 * Add an export item for each file format the controller can export to.
	 */
	protected void addExportsToMenu(IMenuManager menu) {
		// Each application file format whose name maps to an ExportAction in the controller gets
		// one item in the export submenu; the find test skips names already present, so repeated
		// calls add no duplicates.
		IMenuManager manager = menu
				.findMenuUsingPath("com.privavik.eclipse.imageeditor.menu.image/com.privavik.eclipse.imageeditor.menu.export");
		CompositionController controller = (CompositionController) getImageDocument()
				.getController();
		Enumeration formats = IMEInterface.getDefault().getApplication().fileFormats.elements();
		while (formats.hasMoreElements()) {
			String name = formats.nextElement().toString();
			Object action = controller.getAction(name);
			if (action instanceof CompositionController.ExportAction && manager.find(name) == null) {
				manager.add(new ExportImageAction(this, (CompositionController.ExportAction) action, name, name));
			}
		}
	}

	/**
	 * Add the filters to the filter menu.
	 */
	protected void addFiltersToMenu(IMenuManager menu) {
		// Filter names are split on "/" into category and item, so a name "Blur/Gaussian" puts a
		// Gaussian item in a Blur submenu appended to the "filters" group. Existing submenus and
		// items are reused, a repeated call adds only a separator, and every name must contain a
		// "/".
		IMenuManager manager = (IMenuManager) menu
				.find("com.privavik.eclipse.imageeditor.menu.filter");

		manager.add(new Separator());

		CompositionController controller = (CompositionController) getImageDocument()
				.getController();
		CompositionController.FilterAction[] actions = controller.getFilters();
		for (int j = 0; j < actions.length; j++) {
			CompositionController.FilterAction action = actions[j];
			String fullActionName = (String) action.getValue("Name");
			String[] parts = fullActionName.split("/");
			String categoryName = parts[0];
			String actionName = parts[1];
			IMenuManager categoryMenuManager = null;

			// Create category menu
			IContributionItem item = manager.find(categoryName);
			if (item == null) {
				manager.appendToGroup("filters", new MenuManager(categoryName, categoryName));
				categoryMenuManager = (IMenuManager) manager.find(categoryName);
			} else {
				categoryMenuManager = (IMenuManager) item;
			}

			// Create action
			IContributionItem i = categoryMenuManager.find(fullActionName);
			if (i == null) {
				FilterImageAction filterAction = new FilterImageAction(this, action, fullActionName, actionName);
				categoryMenuManager.add(filterAction);
			}

		}
	}

	/**
	 * Builds two groups: one entry per plugin tool, remembering the arrow and text tools, and an
	 * unnamed group holding the tool-properties entry, which listens to the action's property
	 * changes until dispose removes it.
	 */
	protected void createPaletteActions() {
		// create palette
		paletteViewProvider.getPaletteViewer().getPaletteViewerPreferences()
				.setLayoutSetting(PaletteViewerPreferences.LAYOUT_ICONS);
		PaletteRoot paletteRoot = paletteViewProvider.getPaletteViewer()
				.getPaletteRoot();

		toolboxPaletteGroup = new PaletteGroup(Messages.getString("ImageEditor_Toolbox"));
		paletteRoot.add(toolboxPaletteGroup);

		Vector tools = IMEInterface.getDefault().getApplication()
				.getPluginTools();
		
		for (Iterator iter = tools.iterator(); iter.hasNext();) {
			Tool tool = (Tool) iter.next();
			ImageToolPaletteEntry entry = new ImageToolPaletteEntry(tool);
			toolboxPaletteGroup.add(entry);
			// If several tools are ArrowTool or TextTool instances, the last one found is kept.
			if (tool instanceof ArrowTool) {
				arrowToolEntry = entry;
				arrowTool = tool;
			}
			if (tool instanceof TextTool) {
				textToolEntry = entry;
				textTool = (TextTool) tool;

				// Make the editor global
				textTool.setActiveEditor(this);
			}
		}
		PaletteGroup propertyPaletteGroup = new PaletteGroup("");
		paletteRoot.add(propertyPaletteGroup);

		toolProperties = new ToolPropertiesAction();
		String propertiesText = IMEMessages
				.getString("imageeditor.palette.toolproperties.label");
		toolProperties.setText(propertiesText);
		toolProperties.setToolTipText(propertiesText);
		toolProperties.setDescription(propertiesText);

		toolProperties.setActiveEditor(this.toolProperties, this);

		toolPropertyEntry = new ImageToolPaletteEntry(toolProperties, true);
		this.toolProperties.addPropertyChangeListener(toolPropertyEntry);

		propertyPaletteGroup.add(toolPropertyEntry);
	}

	// SWT Stuff

	public void setFocus() {
		// Without a frame, before createPartControl or in safe mode, focus is left where it is.
		if (swt_awt_Frame != null) {
			swt_awt_Frame.requestFocus();
		}
	}

	/**
	 * Return the Image Application
	 */
	public CompositionApplication getImageApplication() {
		return IMEInterface.getDefault().getApplication();
	}

	/*
	 * @see Object.getAdapter(Class)
	 */
	public Object getAdapter(Class type) {
		// In safe mode no adapter is offered at all, not even the defaults from super; the
		// property sheet page is made on the first request.
		if (isInSafeMode())
			return null;

		Object returnValue = null;

		if (IPropertySheetPage.class.equals(type)) {
			if (propertySheetPage == null) {
				propertySheetPage = new IMEPropertySheetPage();
				returnValue = propertySheetPage;
			}
		} else if (DocumentWindow.class.equals(type)) {
			returnValue = this.imageDocumentWindow;
		}

		if (returnValue == null) {
			returnValue = super.getAdapter(type);
		}

		return returnValue;

	}

	/**
	 * Return the CompositionDocument
	 */
	public Document getImageDocument() {
		return imageDocument;
	}

	public DocumentWindow getImageDocumentWindow() {
		return imageDocumentWindow;
	}

	/**
	 * Check for switching to the Image Editor Perspective
	 */
	private void switchToImagePerspective() {
		// The job only posts work to the display queue, so the prompt and the switch run on the UI
		// thread after init has returned; a WorkbenchException from showPerspective is logged.
		Job setPerspectiveJob = new Job("") {
			protected IStatus run(IProgressMonitor monitor) {
				// switch on display thread

				SWTUtil.postOnDisplayQueue(new Runnable() {
					public void run() {
						try {
							if (!shouldSwitchToImagePerspective()) {
								// do not switch
								return;
							}

							IWorkbenchWindow activeWbWindow = Util
									.getWorkbench().getActiveWorkbenchWindow();
							IWorkbench wb = Util.getWorkbench();
							// trigger perspective opening
							wb.showPerspective(
									"com.privavik.eclipse.imageeditor.perspective",
									activeWbWindow);
						} catch (WorkbenchException e) {
							ImageEditorPlugin.getDefault().log(e.getMessage(),
									e, IStatus.ERROR);
						}
					}
				});

				monitor.done();
				return Util.getOKStatus();
			}
		};
		setPerspectiveJob.setRule(null);
		setPerspectiveJob.setPriority(Job.SHORT);
		setPerspectiveJob.schedule();
	}

	/*
	 * Determine if we should switch the perspective from the user's
	 * configuration settings.
	 */
	private boolean shouldSwitchToImagePerspective() {
		// check current perspective. If already in our perspective, do nothing
		// since we don't have to think about it
		try {
			// Being in the image perspective already returns false without asking; any failure
			// while reading the active perspective is ignored and falls through to the preference
			// check.
			IPerspectiveDescriptor activePerspective = Util.getActivePage()
					.getPerspective();
			if (activePerspective != null
					&& "com.privavik.eclipse.imageeditor.perspective".equals(activePerspective
							.getId())) {
				return false;
			}
		} catch (Exception e) {
		}

		// if not in image editor perspective, then display dialog asking user
		// if they should be switched or not
		boolean validatePerspective = false;
		IPreferenceStore prefStore = ImageEditorPlugin.getDefault()
				.getPreferenceStore();
		String mode = prefStore
				.getString(ImageEditorPlugin.SWITCH_PERSPECTIVE_PREF);
		// shouldPrompt picks between asking now and using the stored mode; without a prompt only
		// "always" switches, while "never" or any other stored value keeps false.
		boolean shouldPrompt = prefStore
				.getBoolean(ImageEditorPlugin.PROMPT_SWITCH_PERSPECTIVE_PREF);

		// prompt user
		if (shouldPrompt) {
			// With the store and key passed in, the toggle dialog saves the answer under
			// SWITCH_PERSPECTIVE_PREF when its box is checked; the code below then turns prompting
			// off so later opens use that stored mode.
			MessageDialogWithToggle dialog = MessageDialogWithToggle
					.openYesNoQuestion(Util.getActiveShell(),
							Messages.getString("ImageEditor_MyEclipse"), //$NON-NLS-1$
									IMEMessages
											.getString(SWITCH_PERSPECTIVE_KEY),
							Messages
									.getString("ImageEditor_Remember_this_decision"), //$NON-NLS-1$
									false, prefStore,
							ImageEditorPlugin.SWITCH_PERSPECTIVE_PREF);
			// update dialog selections
			int returnCode = dialog.getReturnCode();
			// A return code other than YES or NO, such as closing the dialog, keeps the default
			// false.
			switch (returnCode) {
			case IDialogConstants.YES_ID:
				validatePerspective = true;
				break;
			case IDialogConstants.NO_ID:
				validatePerspective = false;
				break;
			}

			// turn off the prompt if necessary which will turn off the
			// the "allow switch" option in the preferences
			boolean toggle = dialog.getToggleState();
			if (toggle) {
				prefStore.setValue(
						ImageEditorPlugin.PROMPT_SWITCH_PERSPECTIVE_PREF,
						false);
			}
			// pref is already updated
		} else {
			// use the stored setting
			if ("never".equals(mode)) {
				validatePerspective = false;
			} else if ("always".equals(mode)) {
				validatePerspective = true;
			}
		}

		return validatePerspective;
	}

	public ArrayList getFileFormats() {
		return fileFormats;
	}

	/**
	 * The part listener is removed in every case; after a load failure nothing else was created,
	 * so the rest is skipped. Otherwise listeners, actions, palette and document go in turn, and
	 * the AWT containers are emptied and dropped, the frame also disposed.
	 */
	public void dispose() {
		super.dispose();

		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		partListener = null;
		
		if (initException != null) {
			// do nothing... the exception was logged in createPartControl
			return;
		}

		if (selectionChangedListeners != null) {
			selectionChangedListeners.clear();
			selectionChangedListeners = null;
		}

		// clean all resurces created by this editor
		if (resourceManager != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(
					resourceManager);
		}
		resourceManager = null;
		
		if(toolProperties != null) {
			toolProperties.removePropertyChangeListener(toolPropertyEntry);
			toolProperties.dispose();
			toolProperties = null;
			toolPropertyEntry = null;
		}
		
		disposeImageControllerAction(clearAction);
		disposeImageControllerAction(copyAction);
		disposeImageControllerAction(cutAction);
		disposeImageControllerAction(pasteAction);
		disposeImageControllerAction(printAction);
		disposeImageControllerAction(redoAction);
		disposeImageControllerAction(revertAction);
		disposeImageControllerAction(selectAllAction);
		disposeImageControllerAction(undoAction);
		
		clearAction = null;
		copyAction = null;
		cutAction = null;
		pasteAction = null;
		printAction = null;
		redoAction = null;
		revertAction = null;
		selectAllAction = null;
		undoAction = null;
		
		if(paletteComposite != null) {
			paletteComposite.dispose();
			paletteComposite = null;
		}
		
		toolboxPaletteGroup = null;
		
		//cleanup IME document
		IMEInterface.getDefault().disposeDocument(imageDocumentWindow, rootContentPane);
		// The composition's listeners, this editor included, are cleared and the composition
		// detached, so it keeps no reference to this editor after disposeDocument.
		if(this.imageDocument instanceof CompositionDocument) {
			CompositionDocument document = (CompositionDocument)this.imageDocument;
			Composition composition = document.getComposition();
			if(composition != null) {
				composition.getCompositionListeners().clear();
				document.setComposition(null);
			}
		}
		this.imageDocument = null;
		this.imageDocumentWindow = null;
		
		if(paletteViewProvider != null) {
			paletteViewProvider.dispose();
			paletteViewProvider = null;
		}
		propertySheetPage = null;
		
		// feed GC
		if(textTool != null) {
			textTool.setActiveEditor(null);
			textTool = null;
		}
		textToolEntry = null;
		arrowToolEntry = null;
		arrowTool = null;

		// feed GC more
		if(swt_awt_Frame != null) {
			swt_awt_Frame.removeAll();
			swt_awt_Frame.dispose();
			swt_awt_Frame = null;
		}
		if(swt_awt_Panel != null) {
			swt_awt_Panel.removeAll();
			swt_awt_Panel = null;
		}
		if(rootContentPane != null) {
			rootContentPane.removeAll();
			rootContentPane = null;
		}
		if(rootPane != null) {
			rootPane.removeAll();
			rootPane = null;
		}
	}

	/**
	 * @param action
	 */
	private void disposeImageControllerAction(ImageControllerAction action) {
		if(action != null) { 
			action.dispose();
		}
	}

	/**
	 * Prefers the document's own format, then the first PNG format, then 0. With writable formats
	 * [GIF, PNG, JPEG], a JPEG document gives 2, no format gives 1, and a format not in the list
	 * also gives 1; formats are compared by identity.
	 */
	public int getFileFormatIndex() {
		int pos = 0;
		CompositionDocument document = (CompositionDocument) getImageDocument();
		if (document == null)
			return 0;
		FileFormat format = document.getFileFormat();
		for (Iterator iter = fileFormats.iterator(); iter.hasNext();) {
			FileFormat f = (FileFormat) iter.next();
			if (f instanceof FileFormatPNG) {
				pos = fileFormats.indexOf(f);
				break;
			}
		}
		if (format == null)
			return pos;
		for (Iterator iter = fileFormats.iterator(); iter.hasNext();) {
			FileFormat f = (FileFormat) iter.next();
			if (f == format) {
				return fileFormats.indexOf(f);
			}
		}
		return pos;
	}

	// Overridden so that ImageEditorDeltaVisitor, a class of this package, can update a moved
	// editor.
	protected void setInput(IEditorInput input) {
		super.setInput(input);
	}

	protected void setPartName(String partName) {
		super.setPartName(partName);
	}

	protected void setTitleToolTip(String toolTip) {
		super.setTitleToolTip(toolTip);
	}

	protected void firePropertyChange(int property) {
		super.firePropertyChange(property);
	}

	/**
	 * Acts only while the input is a workspace file; the delta is walked by ImageEditorClosure,
	 * which gets this listener so it can test resources with isEditorFile.
	 */
	class IEResourceChangeListener implements IResourceChangeListener {
		final ImageEditor imageEditor = ImageEditor.this;

		public IEResourceChangeListener() {

		}

		private IPath getFilePath() {

			if (!(getEditorInput() instanceof IFileEditorInput)) {
				return null;
			}

			IFile file = ((IFileEditorInput) getEditorInput()).getFile();

			return file.getFullPath();
		}

		/**
		 * Compares full workspace paths; false for a null resource or when the editor input is not
		 * a workspace file.
		 */
		public boolean isEditorFile(IResource resource) {

			if (resource == null) {
				return false;
			}

			IPath path = resource.getFullPath();
			IPath editorPath = getFilePath();

			if (editorPath == null) {
				return false;
			}
			return editorPath.equals(path);

		}

		public void resourceChanged(IResourceChangeEvent event) {
			if (!(getEditorInput() instanceof IFileEditorInput)) {
				return;
			}

			ImageEditorClosure visitor = new ImageEditorClosure(this);

			try {
				// Some change events carry no delta, the pre-close and pre-delete kinds for
				// example, so null is checked before visiting.
				if (event.getDelta() != null) {
					event.getDelta().accept(visitor);
				}
			} catch (CoreException e) {
				// This exception should not occurr
			}
		}
	}

	/**
	 * Runs later on the display thread through asyncExec; arrowToolEntry must already be set by
	 * createPaletteActions. Setting the viewer's own selection again makes the palette show the
	 * arrow tool as chosen.
	 */
	public void setArrowTool() {
		Runnable r = new Runnable() {
			public void run() {
				arrowToolEntry.executeAction();
				PaletteViewer pviewer = paletteViewProvider.getPaletteViewer();
				pviewer.setSelection(pviewer.getSelection());
			} 
		};
		Display.getDefault().asyncExec(r);
	}

	/*
	 * @see ISelectionProvider.addSelectionChangedListener(ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// After dispose the list is null, so later registrations are ignored.
		if (this.selectionChangedListeners != null) {
			selectionChangedListeners.add(listener);
		}
	}

	/*
	 * @see ISelectionProvider.getSelection()
	 */
	public ISelection getSelection() {
		// Builds a new selection on each call, wrapping the composition's composite image; without
		// a CompositionDocument the result is null.
		if (this.imageDocument instanceof CompositionDocument) {
			CompositionDocument compDocument = (CompositionDocument) this.imageDocument;
			return new StructuredSelection(compDocument.getComposition()
					.getCompositeImage());
		} else {
			return null;
		}
	}

	/*
	 * @see ISelectionProvider.removeSelectionChangedListener(ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		if (selectionChangedListeners != null) {
			selectionChangedListeners.remove(listener);
		}
	}

	/**
	 * The selection always follows the current composite image, so outside requests to set it
	 * change nothing.
	 */
	public void setSelection(ISelection selection) {
		// noop
	}

	/**
	 * The event is built now but delivered later, one asyncExec runnable per listener;
	 * selectionStarted is true while a listener runs, so imageChanged fires nothing further from
	 * inside that listener's reaction.
	 */
	public void fireSelectionChanged() {
		final SelectionChangedEvent event = new SelectionChangedEvent(this,getSelection());
		
		// interate through the coded selection change listeners
		Object[] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener listener = (ISelectionChangedListener) listeners[i];
			
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					selectionStarted = true;
					listener.selectionChanged(event);
					selectionStarted = false;
				}
			});
		}
	}
	
	/**
	 * Delivered the same way as fireSelectionChanged, but the selection holds a new plain Object,
	 * so listeners get a selection that no longer contains this editor's image.
	 */
	public void fireCloseSelectionChanged() {
		final SelectionChangedEvent event = new SelectionChangedEvent(this, new StructuredSelection(new Object() ));
		
		// interate through the coded selection change listeners
		Object[] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener listener = (ISelectionChangedListener) listeners[i];
			
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					selectionStarted = true;
					listener.selectionChanged(event);
					selectionStarted = false;
				}
			});
		}
	}

	/**
	 * An image has changed. When it does, we need to fire a selection changed
	 * event to listeners since selection listeners are being fired for
	 * point-click changes and the like with the image controller. This method
	 * ensures that listeners get notification of selection changes (even though
	 * they are not really changes).
	 */
	public void imageChanged(CompositionEvent event) {
		// Events are skipped while a listener is being notified and whenever this editor is not
		// the page's active editor.
		if (!this.selectionStarted) {
			IEditorSite site = getEditorSite();
			IEditorPart editor = site.getPage().getActiveEditor();
			if (editor != null && editor == this) {
				fireSelectionChanged();
			}
		}
	}

}
