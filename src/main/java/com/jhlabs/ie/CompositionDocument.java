/*
 * Wraps one layered Composition as an application document and adds file reading and writing,
 * clipboard operations and filter application on top of it. Most public methods forward straight
 * to the composition. Operations that change pixels or layers are built as Task objects and passed
 * to doTask, so they share one path where a held-back pending task always runs first. Several
 * tasks bracket their changes with startUpdate and endUpdate so the repaints collect in one batch.
 * Filtering can open a customizer dialog that previews the filter live on the composition, and
 * only OK turns the choice into a FilterTask.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.jhlabs.app.Application;
import com.jhlabs.app.Document;
import com.jhlabs.app.Task;
import com.jhlabs.app.VectorListModel;
import com.jhlabs.beans.AbstractPropertyEditor;
import com.jhlabs.beans.PropertySheet;
import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.ie.tool.FilterTool;
import com.jhlabs.image.FilterCustomizer;
import com.jhlabs.image.FlipFilter;
import com.jhlabs.image.ImageUtils;
import com.jhlabs.image.PreviewFilterCustomizer;
import com.jhlabs.util.Memento;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RasterOp;
import java.awt.image.WritableRaster;
import java.beans.Beans;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * This class represents an editors document
 */

public class CompositionDocument extends Document {

	/**
	 * The document's whole image state. Almost every method reads it at call time, and readFile
	 * replaces it outright when the fallback reader loads the image.
	 */
	private Composition composition;

	private transient Vector listeners = null;

	/**
	 * Shared by every document, so temporary names stay distinct across windows. Each writeFile
	 * call takes two values from it.
	 */
	private static int tmpFileIndex = 1;

	/**
	 * The format that read the file, or that will write it. It is null after the toolkit fallback
	 * in readFile, and writeFile then refuses to save.
	 */
	private FileFormat fileFormat;

	/**
	 * Kept as an opaque value for whatever format code sets and reads it. This class never looks
	 * inside it.
	 */
	private Object fileFormatInfo;

	/**
	 * Set while a customizer dialog is open and cleared when it closes. isFiltering also reports
	 * true while a preview filter is installed.
	 */
	private boolean filtering;

	/**
	 * A task that has been prepared but not yet run through the base doTask. It runs before the
	 * next task or save, so the two reach the base class in order.
	 */
	private Task pendingTask;

	/**
	 * The tool that was active before filterImage switched to a FilterTool. closeDialog puts it
	 * back and clears this field.
	 */
	private Tool oldTool;

	/**
	 * Creates a 32 by 32 canvas with the default fill colour.
	 */
	public CompositionDocument(Application app) {
		this(app, 32, 32);
	}

	/**
	 * Fills the canvas with 0xffffffff, which in ARGB is opaque white.
	 */
	public CompositionDocument(Application app, int width, int height) {
		this(app, width, height, 0xffffffff);
	}

	/**
	 * The update bracket around updateAll marks the whole new canvas for repaint in one batch.
	 */
	public CompositionDocument(Application app, int width, int height, int color) {
		super(app);
		composition = new Composition(width, height, color);
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
	}

	/**
	 * The composition is built from the supplied image, then fully refreshed the same way as a new
	 * blank canvas.
	 */
	public CompositionDocument(Application app, BufferedImage image) {
		super(app);
		composition = new Composition(image);
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
	}

	/**
	 * Replaces the composition without any refresh, so the caller must request updates afterwards.
	 */
	public void setComposition(Composition c) {
		composition = c;
	}

	public Composition getComposition() {
		return composition;
	}

	public void setFileFormat(FileFormat fileFormat) {
		this.fileFormat = fileFormat;
	}

	public FileFormat getFileFormat() {
		return fileFormat;
	}

	public void setFileFormatInfo(Object fileFormatInfo) {
		this.fileFormatInfo = fileFormatInfo;
	}

	public Object getFileFormatInfo() {
		return fileFormatInfo;
	}

	public void setPendingTask(Task task) {
		pendingTask = task;
	}

	public Task getPendingTask() {
		return pendingTask;
	}

	/**
	 * Clearing the field after the base call makes sure the same task cannot be run a second time.
	 */
	public void performPendingTask() {
		if (pendingTask != null) {
			super.doTask(pendingTask);
			pendingTask = null;
		}
	}

	/**
	 * The field is cleared before the pending task runs, so a nested doTask call cannot pick it up
	 * again. The pending task is then recorded ahead of the new one.
	 */
	public void doTask(Task task) {
		if (pendingTask != null) {
			Task pending = pendingTask;
			pendingTask = null;
			super.doTask(pending);
		}
		super.doTask(task);
	}

	/**
	 * startUpdate and endUpdate are expected to be called in pairs around a batch of update calls,
	 * as the tasks below do.
	 */
	public void startUpdate() {
		composition.startUpdate();
	}

	public void endUpdate() {
		composition.endUpdate();
	}

	public void update(Rectangle rectangle) {
		composition.update(rectangle);
	}

	public void update(Layer layer) {
		composition.update(layer);
	}

	public void updateAll() {
		composition.updateAll();
	}

	public void updateSelection(Rectangle rectangle) {
		composition.updateSelection(rectangle);
	}

	public void updateAllSelection() {
		composition.updateAllSelection();
	}

	public int getWidth() {
		return composition.getWidth();
	}

	public int getHeight() {
		return composition.getHeight();
	}

	public BufferedImage getCompositeImage() {
		return composition.getCompositeImage();
	}

	/**
	 * Only the flag is changed here. A preview filter on the composition still makes isFiltering
	 * return true.
	 */
	public void setFiltering(boolean filtering) {
		this.filtering = filtering;
	}

	/**
	 * True while a customizer dialog is open or the composition holds a preview filter.
	 */
	public boolean isFiltering() {
		if (filtering || composition.getPreviewFilter() != null)
			return true;
		return false;
	}

	/**
	 * Selects a reader by asking each registered FileFormat in list order whether it handles the
	 * extension or the first 8 bytes. The first format whose readImage returns true wins and is
	 * kept for saving. If none succeeds, the AWT toolkit decodes the file and a new composition is
	 * built from the result. Finally the composition is fully refreshed and the document is marked
	 * unchanged.
	 */
	public void readFile(File file) throws IOException {
		String filename = file.getName();
		BufferedImage img;

		composition.startUpdate();

		int index = filename.lastIndexOf('.');
		// The extension keeps its dot and is lower-cased, so "Photo.PNG" gives ".png". A name
		// without a dot gives an empty string.
		String extension = (index < 0) ? "" : filename.substring(index).toLowerCase();
		boolean readOkay = false;

		// Look through the plugins to find one who can read this
		// type of file, and then use that to read the file in.
		// There's a performance penalty here by having to open
		// and read the same file more than once, but it's not
		// so bad when you realize that the time spent decoding
		// the image is far greater.
		Vector fileFormats = ((CompositionApplication) getApplication()).fileFormats;
		InputStream is;
		byte[] header = new byte[8];

		is = new FileInputStream(file);
		// Only these header bytes are read here. The file is opened again for each format that is
		// tried.
		is.read(header, 0, 8);
		is.close();

		// use fileformat to read the file in
		Enumeration e = fileFormats.elements();
		while (!readOkay && e.hasMoreElements()) {
			FileFormat fileFormat = (FileFormat) e.nextElement();
			// A format is tried if it matches either the extension or the header bytes, so a file
			// with a wrong extension can still be recognised by its content.
			if (fileFormat.canRead(extension) || fileFormat.canRead(header)) {
				try {
					is = new FileInputStream(file);
					// A false return leaves readOkay false, and the loop moves on to the next
					// format.
					if (fileFormat.readImage(file, is, this)) {
						setFileFormat(fileFormat);
						readOkay = true;
					}
				} catch (IOException ioe) {
					// I/O errors end the read at once. A RuntimeException only skips this format.
					throw ioe;
				} catch (RuntimeException t) {
					// this format failed, try the next one
					continue;
				} finally {
					// Runs on success, on an exception and on continue, so each opened stream is
					// closed.
					is.close();
				}
			}
		}
		// The fallback uses a throwaway Frame only to reach a Toolkit and a MediaTracker.
		// waitForID blocks until the image has loaded or failed.
		if (!readOkay) {
			Frame f = new Frame();
			Image image = f.getToolkit().getImage(file.getPath());
			MediaTracker tracker = new MediaTracker(f);
			tracker.addImage(image, 0);
			try {
				// Being interrupted while waiting is reported as an unreadable format.
				tracker.waitForID(0);
			} catch (InterruptedException ie) {
				throw new IOException(Messages.getString("CompositionDocument_Cannot_read_this_image_format1")); //$NON-NLS-1$
			}
			tracker.removeImage(image, 0);
			if (tracker.isErrorAny()) {
				throw new IOException(Messages.getString("CompositionDocument_Cannot_read_this_image_format")); //$NON-NLS-1$
			} else {
				f.dispose();
				try {
					// A runtime failure while converting leaves readOkay false, and the check
					// below turns that into an IOException.
					img = ImageUtils.createImage(image.getSource());
					composition = new Composition(img);
					setFileFormat(null);
					readOkay = true;
				} catch (RuntimeException e1) {
				}
			}
		}
		if (!readOkay || composition == null) {
			throw new IOException(Messages.getString("CompositionDocument_Cannot_read_this_image_format")); //$NON-NLS-1$
		}

		// The refresh covers both reading paths, including the freshly built composition from the
		// fallback.
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();

		// A newly loaded file counts as unmodified.
		setChanged(false);
	}

	/**
	 * Writes to a temporary file in the target directory first, then swaps it in. The original is
	 * renamed to a backup name, the temporary file is renamed to the target, and on success the
	 * backup is deleted. On any failure the temporary file is deleted, and the error is rethrown
	 * as an IOException.
	 */
	public void writeFile(File file) throws IOException {
		if (fileFormat == null) {
			throw new IOException(Messages.getString("CompositionDocument_This_file_format_is_not_supported_for_writing")); //$NON-NLS-1$
		}
		// For example, with the counter at 1 the temporary file is "#ietmp1", the backup is
		// "#ietmp2" and the counter becomes 3.
		File tmpfile = new File(file.getParent(), "#ietmp" + (tmpFileIndex++)); //$NON-NLS-1$
		File backupFile = new File(file.getParent(), "#ietmp" + (tmpFileIndex++)); //$NON-NLS-1$
		OutputStream os = null;
		try {
			// A held-back edit and a floating selection are both merged in first, so the saved
			// image matches what the user sees.
			performPendingTask();
			composition.dropFloatingSelection();
			os = new BufferedOutputStream(new FileOutputStream(tmpfile));
			fileFormat.writeImage(tmpfile, os, this);
			os.close();
			// The original is moved aside before the rename. The next lines move it back if the
			// new file cannot take its place.
			file.renameTo(backupFile);
			if (!tmpfile.renameTo(file)) {
				// The old file is put back and the failure reported; the new data is dropped below.
				backupFile.renameTo(file);
				throw new IOException(Messages.getString("CompositionDocument_Cannot_replace_the_file")); //$NON-NLS-1$
			}
			backupFile.delete();
			return;
		} catch (IOException ioe) {
			// Closing again here covers failures thrown before or by the first close.
			if (os != null) {
				os.close();
			}
			tmpfile.delete();
			throw ioe;
		} catch (NoClassDefFoundError ncdfe) {
			if (os != null) {
				os.close();
			}
			tmpfile.delete();
			// A missing class at write time is reported with the message for the unsupported GIF
			// format.
			throw new IOException(Messages.getString("CompositionDocument_GIF_file_format_is_not_supported")); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
			if (os != null) {
				os.close();
			}
			tmpfile.delete();
			// Other exceptions are printed and rewrapped, so callers only ever see IOException.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Uses the inherited file's name, or the title for a document never saved. The format may then
	 * adjust that name, for example its extension.
	 */
	public String getSaveFilename() {
		String filename = (file != null) ? file.getName() : getTitle();
		if (fileFormat != null) {
			filename = fileFormat.getSaveFilename(filename);
		}
		return filename;
	}

	public Layer getSelectionLayer() {
		return composition.getSelectionLayer();
	}

	public void setSelection(Layer layer) {
		composition.setSelection(layer);
	}

	public BufferedImage getSelection() {
		return composition.getSelection();
	}

	public void setSelection(BufferedImage image) {
		composition.setSelection(image);
	}

	public void selectAllRGB(int rgb) {
		composition.selectAllRGB(rgb);
	}

	public void selectAll() {
		composition.selectAll();
	}

	public void selectNone() {
		composition.selectNone();
	}

	public void addLayer(Layer layer) {
		composition.addLayer(layer);
	}

	public void removeLayer(Layer layer) {
		composition.removeLayer(layer);
	}

	public Layer getTopLayer() {
		return composition.getTopLayer();
	}

	public Layer getActiveLayer() {
		return composition.getActiveLayer();
	}

	public void setActiveLayer(Layer layer) {
		composition.setActiveLayer(layer);
	}

	public Enumeration getLayerEnumeration() {
		return composition.getLayerEnumeration();
	}

	public void setLayers(Vector layers) {
		composition.setLayers(layers);
	}

	public Vector getLayers() {
		return composition.getLayers();
	}

	public VectorListModel getLayersModel() {
		return composition.getLayersModel();
	}

	public int getNumLayers() {
		return composition.getNumLayers();
	}

	public BufferedImage getActiveImage() {
		return composition.getActiveImage();
	}

	public boolean hasSelection() {
		return composition.hasSelection();
	}

	public boolean hasFloatingSelection() {
		return composition.hasFloatingSelection();
	}

	/**
	 * Equivalent to floatSelection(false), which moves the selected pixels rather than copying
	 * them.
	 */
	public Layer floatSelection() {
		return composition.floatSelection(false);
	}

	public Layer floatSelection(boolean copyOnly) {
		return composition.floatSelection(copyOnly);
	}

	public void dropFloatingSelection() {
		composition.dropFloatingSelection();
	}

	public void dropLayer(Layer layer) {
		composition.dropLayer(layer);
	}

	/**
	 * The new size and the resampling filter are captured in a ResizeTask, so the resize can be
	 * undone.
	 */
	public void resize(int width, int height, BufferedImageOp filter) {
		performPendingTask();
		doTask(new ResizeTask(width, height, filter));
	}

	/**
	 * Records a memento for each layer that supplies one, then resizes. Undo restores the mementos
	 * and swaps the stored sizes.
	 */
	class ResizeTask extends Task {

		private int width, height;

		/**
		 * Read in the constructor, so they reflect the size when the task was created, not when it
		 * first runs.
		 */
		private int originalWidth, originalHeight;

		private BufferedImageOp filter;

		/**
		 * Filled on each doTask call. Layers that return a null memento are not restored by undo.
		 */
		private Vector mementos;

		public ResizeTask(int width, int height, BufferedImageOp filter) {
			Composition composition = getComposition();
			this.width = width;
			this.height = height;
			this.filter = filter;
			this.originalWidth = composition.getWidth();
			this.originalHeight = composition.getHeight();
		}

		/**
		 * Mementos are captured before composition.resize, so they hold the pre-resize contents.
		 */
		public void doTask() {
			Composition composition = getComposition();
			mementos = new Vector();
			Iterator it = composition.getLayers().iterator();
			while (it.hasNext()) {
				Memento memento = ((Layer) it.next()).getLayerContentsMemento();
				if (memento != null) {
					mementos.add(memento);
				}
			}
			composition.resize(width, height, filter);
		}

		/**
		 * The swap makes each call flip between the two sizes. For example, after resizing 100x80
		 * to 200x160, the first undo reports 100x80, and the next call reports 200x160.
		 */
		public void undo() {
			Iterator it = mementos.iterator();
			while (it.hasNext()) {
				Memento memento = (Memento) it.next();
				memento.restore();
			}
			int t = originalWidth;
			originalWidth = width;
			width = t;
			t = originalHeight;
			originalHeight = height;
			height = t;
			composition.sizeChanged(width, height);
		}

		/**
		 * Redo reuses undo. The size swap in undo makes a second call return to the other size.
		 */
		public void redo() {
			undo();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Resize"); //$NON-NLS-1$
		}
	}

	public void moveSelection(int dx, int dy, boolean moveCopy) {
		doTask(new MoveSelectionTask(this, dx, dy, moveCopy));
	}

	/**
	 * Adds a new image layer as one undoable step.
	 */
	public void doAddLayer() {
		performPendingTask();
		doTask(new AddLayerTask());
	}

	/**
	 * Drops any floating selection, then adds a blank image layer and makes it active, all within
	 * one update batch.
	 */
	class AddLayerTask extends ImageTask {

		public AddLayerTask() {
			super(CompositionDocument.this.getComposition());
		}

		public void doTask() {
			Composition composition = getComposition();
			CompositionDocument.this.startUpdate();
			super.doTask();
			composition.dropFloatingSelection();
			// The new layer becomes active, so later edits go to it.
			composition.setActiveLayer(composition.addNewImageLayer(null));
			CompositionDocument.this.endUpdate();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Add_Layer"); //$NON-NLS-1$
		}
	}

	/**
	 * Copies the given layer's pixels into a new active layer.
	 */
	public void doDuplicateLayer(Layer layer) {
		performPendingTask();
		doTask(new DuplicateLayerTask(layer));
	}

	class DuplicateLayerTask extends ImageTask {

		private Layer layer;

		public DuplicateLayerTask(Layer layer) {
			super(CompositionDocument.this.getComposition());
			this.layer = layer;
		}

		public void doTask() {
			Composition composition = getComposition();
			CompositionDocument.this.startUpdate();
			super.doTask();
			// The pixels are cloned, so later edits to the copy do not reach the source layer's
			// image.
			BufferedImage duplicate = ImageUtils.cloneImage(layer.getImage());
			composition.dropFloatingSelection();
			composition.setActiveLayer(composition.addLayer(duplicate));
			CompositionDocument.this.endUpdate();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Duplicate_Layer"); //$NON-NLS-1$
		}
	}

	/**
	 * The floating selection is dropped before the layer is removed, inside one update batch.
	 */
	public void doRemoveLayer(Layer layer) {
		performPendingTask();
		doTask(new RemoveLayerTask(layer));
	}

	class RemoveLayerTask extends ImageTask {

		private Layer layer;

		public RemoveLayerTask(Layer layer) {
			super(CompositionDocument.this.getComposition());
			this.layer = layer;
		}

		public void doTask() {
			Composition composition = getComposition();
			CompositionDocument.this.startUpdate();
			super.doTask();
			composition.dropFloatingSelection();
			composition.removeLayer(layer);
			CompositionDocument.this.endUpdate();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Remove_Layer"); //$NON-NLS-1$
		}
	}

	/**
	 * Merges the given layer through Composition.dropLayer as one undoable step.
	 */
	public void doMergeLayer(Layer layer) {
		performPendingTask();
		doTask(new MergeLayerTask(layer));
	}

	class MergeLayerTask extends ImageTask {

		private Layer layer;

		public MergeLayerTask(Layer layer) {
			super(CompositionDocument.this.getComposition());
			this.layer = layer;
		}

		public void doTask() {
			Composition composition = getComposition();
			CompositionDocument.this.startUpdate();
			super.doTask();
			composition.dropLayer(layer);
			CompositionDocument.this.endUpdate();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Merge_Layers"); //$NON-NLS-1$
		}
	}

	/**
	 * newIndex chooses the mode: zero or more moves the layer to that position, and a negative
	 * value moves it one step in the direction given by up.
	 */
	public void doReorderLayer(Layer layer, int newIndex, boolean up) {
		performPendingTask();
		doTask(new ReorderLayerTask(layer, newIndex, up));
	}

	class ReorderLayerTask extends ImageTask {

		private Layer layer;

		private boolean up;

		private int newIndex;

		public ReorderLayerTask(Layer layer, int newIndex, boolean up) {
			super(CompositionDocument.this.getComposition());
			this.layer = layer;
			this.newIndex = newIndex;
			this.up = up;
		}

		public void doTask() {
			super.doTask();
			Composition composition = getComposition();
			composition.dropFloatingSelection();
			// For example, newIndex -1 with up true calls moveLayerUp, and newIndex 2 calls
			// moveLayer to position 2 whatever up says.
			if (newIndex >= 0) {
				composition.moveLayer(layer, newIndex);
			} else if (up) {
				composition.moveLayerUp(layer);
			} else {
				composition.moveLayerDown(layer);
			}
			// Taking the layer out of the list clears the Layers palette's selection and with it the
			// active layer, so the moved layer is made active again.
			composition.setActiveLayer(layer);
			// After the move the whole canvas is repainted, because the stacking order changes
			// every overlapping pixel.
			composition.layerHasChanged(layer);
			composition.startUpdate();
			composition.updateAll();
			composition.endUpdate();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Reorder_Layer"); //$NON-NLS-1$
		}
	}

	public void crop() {
		doTask(new CropTask());
	}

	/**
	 * Crops every layer to the selected bounds. Layer mementos are recorded first, and undo
	 * restores them and swaps the stored sizes.
	 */
	class CropTask extends Task {

		private int width, height;

		private int originalWidth, originalHeight;

		private Vector mementos;

		/**
		 * The pre-crop size is taken when the task is built. The cropped size is only known once
		 * doTask reads the selected bounds.
		 */
		public CropTask() {
			Composition composition = getComposition();
			this.originalWidth = composition.getWidth();
			this.originalHeight = composition.getHeight();
		}

		/**
		 * With no selected bounds, the crop does nothing and records no mementos, and undo does
		 * nothing either.
		 */
		public void doTask() {
			Rectangle bounds = composition.getSelectedBounds();
			if (bounds == null)
				return;
			Composition composition = getComposition();
			// A floating selection's bounds are moved to the origin before cropping.
			if (composition.hasFloatingSelection()) {
				bounds.setLocation(0, 0);
			}
			// Stored so that undo can swap between the cropped size and the original size.
			this.width = bounds.width;
			this.height = bounds.height;
			mementos = new Vector();
			Iterator it = composition.getLayers().iterator();
			while (it.hasNext()) {
				Memento memento = ((Layer) it.next()).getLayerContentsMemento();
				if (memento != null) {
					mementos.add(memento);
				}
			}
			composition.startUpdate();
			composition.dropFloatingSelection();
			composition.crop(bounds);
			composition.endUpdate();
		}

		/**
		 * A null mementos field means doTask returned early with no selected bounds.
		 */
		public void undo() {
			if (mementos == null)
				return;
			Iterator it = mementos.iterator();
			while (it.hasNext()) {
				Memento memento = (Memento) it.next();
				memento.restore();
			}
			int t = originalWidth;
			originalWidth = width;
			width = t;
			t = originalHeight;
			originalHeight = height;
			height = t;
			composition.sizeChanged(width, height);
		}

		public void redo() {
			undo();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Crop"); //$NON-NLS-1$
		}
	}

	/**
	 * Copies from the active layer only, with merging off, then clears the same area as a separate
	 * task.
	 */
	public void doCut() {
		doCopy(false);
		doClear();
	}

	/**
	 * Places the selected pixels on the shared clipboard as an ARGB image. With mergeVisible it
	 * copies from the composite of all layers, otherwise from the active layer. A floating
	 * selection is copied with its transform applied.
	 */
	public void doCopy(boolean mergeVisible) {
		Composition composition = getComposition();
		BufferedImage image = mergeVisible ? composition.getCompositeImage() : composition.getActiveImage();
		BufferedImage selection = getSelection();
		BufferedImage cutout = null;
		if (composition.hasFloatingSelection()) {
			Layer floatingLayer = composition.getFloatingLayer();
			Rectangle r = floatingLayer.getBounds();
			Rectangle newr = new Rectangle();
			// The layer bounds pass through the floating layer's transform, so the cutout is sized
			// to the area the transformed pixels cover.
			newr.setRect(floatingLayer.getTransform().createTransformedShape(r).getBounds());
			cutout = new BufferedImage(newr.width, newr.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = cutout.createGraphics();
			// Shifts drawing so the transformed area's top-left lands at 0,0. For example, a
			// transformed top-left of (40, 30) gives a translation of (-40, -30).
			g.translate(-newr.x, -newr.y);
			g.drawRenderedImage(floatingLayer.getImage(), floatingLayer.getTransform());
			g.dispose();
		} else {
			// The cutout is taken from the selected bounds, and the full-canvas selection mask is
			// drawn with the same offset so the two line up.
			Rectangle r = composition.getSelectedBounds();
			cutout = ImageUtils.getSubimage(image, r.x, r.y, r.width, r.height);
			Graphics2D g = cutout.createGraphics();
			// DST_IN keeps each cutout pixel only as far as the mask is opaque there. Unselected
			// pixels inside the bounding rectangle become transparent.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN));
			g.drawRenderedImage(selection, AffineTransform.getTranslateInstance(-r.x, -r.y));
			g.dispose();
		}
		// The same ImageSelection acts as both the clipboard contents and their owner.
		ImageSelection imageSelection = new ImageSelection(cutout);
		CompositionApplication.clipboard.setContents(imageSelection, imageSelection);
	}

	public void doPaste() {
		doTask(new PasteTask());
	}

	/**
	 * Reads the clipboard when it is built, and doTask places the image as a floating selection
	 * centred on the selected bounds, or on the whole canvas if nothing is selected.
	 */
	class PasteTask extends ImageTask {

		private Image clipping;

		public PasteTask() {
			super(CompositionDocument.this.getComposition());
			// The clipboard is read when the task is built. If the image flavor is missing or
			// reading fails, the clipping stays null and doTask reports that.
			Transferable transferable = CompositionApplication.clipboard.getContents(this);
			if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				try {
					clipping = (Image) transferable.getTransferData(DataFlavor.imageFlavor);
				} catch (UnsupportedFlavorException ufe) {
					ufe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Fails with an exception before any update starts if no image could be read from the
		 * clipboard.
		 */
		public void doTask() {
			if (clipping == null)
				throw new IllegalStateException(Messages.getString("CompositionDocument_No_image_to_paste")); //$NON-NLS-1$
			composition.startUpdate();
			super.doTask();
			// Converted to ARGB so the floating layer can hold transparency.
			BufferedImage image = ImageUtils.convertImageToARGB(clipping);
			Layer floatingLayer = new ImageLayer("Floating Selection", image);
			Rectangle bounds = composition.getSelectedBounds();
			if (bounds == null) {
				bounds = composition.getBounds();
			}
			// Centres the pasted image. For example, bounds at x 10 with width 200 and an image 50
			// wide give x = 10 + (200 - 50) / 2 = 85.
			floatingLayer.setTransform(AffineTransform.getTranslateInstance(bounds.x + (bounds.width - image.getWidth()) / 2, bounds.y + (bounds.height - image.getHeight()) / 2));
			composition.startUpdate();
			composition.dropFloatingSelection();
			// Any older floating selection is dropped first. The new one is attached together with
			// a fresh image layer created for it.
			composition.setFloatingLayer(floatingLayer, composition.addNewImageLayer(null));
			composition.endUpdate();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Paste"); //$NON-NLS-1$
		}
	}

	public void doClear() {
		doTask(new ClearTask());
	}

	/**
	 * Removes a floating selection outright. Otherwise it erases the selected pixels of the active
	 * layer and records the area through saveArea first.
	 */
	class ClearTask extends ImageTask {

		public ClearTask() {
			super(CompositionDocument.this.getComposition());
		}

		public void doTask() {
			CompositionDocument.this.startUpdate();
			super.doTask();
			// The floating layer's area is queued for repaint before the layer is removed, so the
			// pixels it covered get redrawn.
			if (CompositionDocument.this.hasFloatingSelection()) {
				composition.update(composition.getFloatingLayer());
				composition.setFloatingLayer(null);
			} else {
				BufferedImage image = composition.getActiveImage();
				BufferedImage selection = composition.getSelection();
				Rectangle bounds = composition.getSelectedBounds();
				// Without selected bounds, nothing is erased.
				if (bounds != null) {
					saveArea(bounds);
					Graphics2D g = image.createGraphics();
					// DST_OUT removes destination alpha in proportion to the mask's alpha. The
					// mask covers the whole canvas, so it is drawn at 0,0.
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT));
					g.drawImage(selection, null, 0, 0);
					g.dispose();
					composition.update(bounds);
				}
			}
			CompositionDocument.this.endUpdate();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Clear"); //$NON-NLS-1$
		}
	}

	/**
	 * Looks for a customizer for the filter: first an XML property sheet resource, then a bean
	 * class named after the filter with "Customizer" added. If one is found, a non-modal dialog
	 * shows it, and the method returns without applying anything. If none is found or setup
	 * throws, the filter is remembered as the last filter and applied straight away as an undoable
	 * task.
	 */
	public void filterImage(Object filter) {
		CompositionApplication application = (CompositionApplication) getApplication();
		application.busyCursor(true);

		try {
			Component c = null;
			boolean previewAsImage = false;
			FilterTool tool = null;

			// Takes the simple class name, so a filter class named BlurFilter looks for
			// "BlurFilter.xml" next to its class.
			String className = filter.getClass().getName();
			int index = className.lastIndexOf('.');
			if (index != -1) {
				className = className.substring(index + 1);
			}
			InputStream xmlPropSheet = filter.getClass().getResourceAsStream(className + ".xml");
			if (xmlPropSheet != null) {
				PreviewFilterCustomizer pfc = new PreviewFilterCustomizer(new PropertySheet(), previewAsImage);
				PropertySheet sheet = pfc.getPropertySheet();
				sheet.loadXML(xmlPropSheet);
				// Each property editor with a centre property is added to a single FilterTool,
				// which is created on the first such editor.
				Iterator it = sheet.getPropertyEditors();
				while (it.hasNext()) {
					PropertyEditor editor = (PropertyEditor) it.next();
					if (editor instanceof AbstractPropertyEditor) {
						AbstractPropertyEditor pe = (AbstractPropertyEditor) editor;
						if (pe.getCentreProperty() != null) {
							if (tool == null) {
								tool = new FilterTool();
							}
							tool.addProperty(filter, pe);
						}
					}
				}

				// When a FilterTool was created, the current tool is saved and the FilterTool
				// takes its place until closeDialog restores it.
				if (tool != null) {
					oldTool = application.getTool();
					application.setTool(tool);
				} else {
					oldTool = null;
				}

				c = pfc;
			}

			// Beans.instantiate throws ClassNotFoundException when no such class exists. That is
			// caught below, and the filter is then applied directly.
			if (c == null) {
				c = (Component) Beans.instantiate(application.getClassLoader(), filter.getClass().getName() + "Customizer"); //$NON-NLS-1$
			}

			if (c != null) {
				if (c instanceof FilterCustomizer) {
					((FilterCustomizer) c).setFilterContext(application);
				}
				if (c instanceof PreviewFilterCustomizer) {
					final PreviewFilterCustomizer pfc = (PreviewFilterCustomizer) c;
					// The preview works on the active layer, with the selected bounds, or the full
					// image when nothing is selected.
					Layer activeLayer = getActiveLayer();
					BufferedImage selection = getSelection();
					BufferedImage image = activeLayer.getImage();
					Rectangle previewBounds;
					Rectangle bounds = composition.getSelectedBounds();
					if (bounds != null) {
						// A floating selection's pixels start at its own origin, so the bounds are
						// moved to 0,0.
						if (hasFloatingSelection()) {
							bounds.setLocation(0, 0);
						}
						previewBounds = bounds;
					} else {
						previewBounds = new Rectangle(0, 0, image.getWidth(), image.getHeight());
					}
					if (previewAsImage) {
						if (!pfc.previewWholeImage()) {
							Dimension ps = pfc.getPreviewSize();
							previewBounds.width = Math.min(previewBounds.width, ps.width);
							previewBounds.height = Math.min(previewBounds.height, ps.height);
						}
						BufferedImage previewImage;
						if (hasFloatingSelection()) {
							previewImage = composition.getFloatingLayer().getImage();
						} else {
							previewImage = ImageUtils.getSubimage(image, previewBounds.x, previewBounds.y, previewBounds.width, previewBounds.height);
						}
						pfc.setPreviewImage(previewImage);
					} else {
						final FilterTool _tool = tool;
						// Each property change refreshes the FilterTool's handles and repaints the
						// whole composition, so the preview filter shows the new setting.
						PropertyChangeListener listener = new PropertyChangeListener() {

							public void propertyChange(PropertyChangeEvent evt) {
								if (_tool != null) {
									_tool.update();
								}
								composition.startUpdate();
								composition.updateAll();
								composition.endUpdate();
							}
						};
						pfc.addPropertyChangeListener(listener);
						// The preview filter is installed on the active layer. Cancel, OK and
						// closing the window all remove it again.
						composition.setPreviewFilter(activeLayer, (BufferedImageOp) filter, 0, 0);
						if (pfc.previewWholeImage())
							pfc.setPreviewImage(composition.getActiveImage());
					}
				}
				((Customizer) c).setObject(filter);
				// The customizer gets the filter object before it is placed in the dialog. Because
				// the dialog is not modal, the method returns right away, and the filter runs
				// later only if OK is pressed.
				FilterCustomizerDialog dialog = new CompositionDocument.FilterCustomizerDialog(filter.toString(), (Customizer) c, filter);
				dialog.setTitle(filter.toString());
				dialog.setModal(false);
				dialog.setLocation(100, 50);
				dialog.show();
				getApplication().busyCursor(false);
				return;
			}
		} catch (ClassNotFoundException cnfe) {
		} catch (Exception e) {
			System.out.println(MessageFormat.format(Messages.getString("CompositionDocument_Exception_in_Customizer"), e)); //$NON-NLS-1$
			e.printStackTrace();
		}
		// Reached only when no customizer dialog was shown.
		application.setLastFilter(filter);
		filterImageNoCustomizer(filter);
		setFiltering(false);
	}

	/**
	 * Holds a filter customizer with OK and Cancel buttons. Cancel and closing the window remove
	 * the preview and repaint. OK removes the preview, closes, and then applies the filter as an
	 * undoable task.
	 */
	public class FilterCustomizerDialog extends JDialog implements ActionListener {

		private Customizer customizer;

		private Object filter;

		private JButton okButton;

		private JButton cancelButton;

		/**
		 * Set only by the OK button and returned by showDialog.
		 */
		private boolean ok = false;

		private JInternalFrame iFrame;

		private JDialog dialog;

		public FilterCustomizerDialog(String title, Customizer c, Object filter) {
			// The owning frame comes from the integration's default application, not from this
			// document.
			super(IMEInterface.getDefault().getApplication().getFrame(), false);
			customizer = c;
			this.filter = filter;
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add((Component) c, BorderLayout.CENTER);
			JPanel p;
			getContentPane().add(p = new JPanel(), BorderLayout.SOUTH);
			okButton = new JButton(Messages.getString("CompositionDocument_OK")); //$NON-NLS-1$
			cancelButton = new JButton(Messages.getString("CompositionDocument_Cancel")); //$NON-NLS-1$
			JPanel sp = new JPanel();
			sp.setLayout(new GridLayout());
			sp.add(okButton);
			sp.add(cancelButton);
			p.add(sp);
			getRootPane().setDefaultButton(okButton);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			// Closing from the title bar does the same cleanup as Cancel.
			addWindowListener(new WindowAdapter() {

				public void windowClosing(WindowEvent e) {
					composition.setPreviewFilter(null, null, 0, 0);
					composition.startUpdate();
					composition.updateAll();
					composition.endUpdate();
					closeDialog();
				}
			});
			pack();
		}

		/**
		 * Shows the content either as a separate dialog or as an internal frame on the desktop's
		 * modal layer. It marks the document as filtering and re-enables commands to match.
		 */
		public boolean showDialog() {

			Application application = getApplication();
			if (dialog != null) {
				application.setModal(true);
				Dimension sz = dialog.getPreferredSize();
				Dimension screenSz = Toolkit.getDefaultToolkit().getScreenSize().getSize();
				// The height is capped 30 pixels below the screen. For example, a preferred height
				// of 900 on a 800 pixel screen gives 770.
				int h = Math.min(sz.height, screenSz.height - 30);
				dialog.setLocation((screenSz.width - sz.width) / 2, (screenSz.height - sz.height) / 3);
				dialog.setSize(sz.width, h);
				dialog.setVisible(true);
			} else {
				application.addInternalFrame(iFrame, JDesktopPane.MODAL_LAYER);
				Dimension preferredSize = iFrame.getPreferredSize();
				iFrame.setMinimumSize(new Dimension(preferredSize.width, 200));
				Dimension dsize = application.getDesktopPane().getSize();
				// The same cap applies against the desktop pane. Width stays at the preferred
				// value, and the minimum height is 200.
				int newHeight = Math.min(preferredSize.height, dsize.height - 30);
				iFrame.setMaximumSize(new Dimension(preferredSize.width, newHeight));
				iFrame.setSize(preferredSize.width, newHeight);
				application.setModal(true);
				iFrame.setVisible(true);
				iFrame.moveToFront();
			}
			filtering = true;
			getController().enableCommands();
			return ok;
		}

		/**
		 * Undoes the dialog's side effects in order: clears the filtering flag, restores any tool
		 * replaced in filterImage, disposes the window, then refreshes command state.
		 */
		private void closeDialog() {
			CompositionApplication application = (CompositionApplication) getApplication();
			filtering = false;
			if (oldTool != null) {
				application.setTool(oldTool);
				oldTool = null;
			}
			dispose();
			getController().enableCommands();
		}

		/**
		 * Both buttons remove the preview filter. Only Cancel repaints here, because on OK the
		 * FilterTask repaints the changed area itself.
		 */
		public void actionPerformed(ActionEvent e) {
			CompositionApplication application = (CompositionApplication) getApplication();
			Object o = e.getSource();
			if (o == cancelButton) {
				composition.setPreviewFilter(null, null, 0, 0);
				composition.startUpdate();
				composition.updateAll();
				composition.endUpdate();
				closeDialog();
			} else if (o == okButton) {
				composition.setPreviewFilter(null, null, 0, 0);
				ok = true;
				closeDialog();
				// The filter is recorded before it runs, so repeatLastFilter and showLastFilter
				// find it.
				application.setLastFilter(filter);
				filterImageNoCustomizer(filter);
			}
		}
	}

	/**
	 * Runs the filter as an undoable task, with the busy cursor shown while it runs.
	 */
	public void filterImageNoCustomizer(Object filter) {
		getApplication().busyCursor(true);
		doTask(new FilterTask(filter));
		getApplication().busyCursor(false);
	}

	public Object getLastFilter() {
		CompositionApplication application = (CompositionApplication) getApplication();
		return application.getLastFilter();
	}

	/**
	 * Applies the last filter again without opening its customizer.
	 */
	public void repeatLastFilter() {
		Object filter = getLastFilter();
		filterImageNoCustomizer(filter);
	}

	/**
	 * Opens the last filter's customizer again, so its settings can be changed before it is
	 * applied.
	 */
	public void showLastFilter() {
		Object filter = getLastFilter();
		filterImage(filter);
	}

	/**
	 * Applies a filter to the floating selection if there is one, otherwise to the selected area
	 * or the whole active layer. Flip filters first float a plain selection so the flipped pixels
	 * move as a unit.
	 */
	class FilterTask extends ImageTask {

		private Object filter;

		/**
		 * repaintBounds is only set when the result is written back into the layer, not when it
		 * goes to a floating selection.
		 */
		private Rectangle bounds, repaintBounds;

		public FilterTask(Object filter) {
			super(CompositionDocument.this.getComposition());
			this.filter = filter;
		}

		public void doTask() {
			boolean wholeImage = false;
			super.doTask();
			// Flip filters keep an existing floating selection. Every other filter drops it first
			// and works on the layer.
			boolean isFlip = filter instanceof FlipFilter;

			composition.startUpdate();

			if (!isFlip)
				composition.dropFloatingSelection();

			Layer layer = composition.getActiveLayer();
			Layer floatingSelectionLayer = composition.getFloatingLayer();
			Layer operationLayer = null;
			BufferedImage image;
			BufferedImage selection = composition.getSelection();

			if (floatingSelectionLayer != null) {
				operationLayer = floatingSelectionLayer;
				bounds = floatingSelectionLayer.getBounds();
				// A floating layer's image starts at its own origin, so the bounds are moved to
				// 0,0 to index that image.
				bounds.y = bounds.x = 0;
				image = operationLayer.getImage();
			} else {
				operationLayer = layer;
				image = operationLayer.getImage();
				bounds = composition.getSelectedBounds();

				// With nothing selected, the filter covers the whole layer, and the result is
				// later copied over the full image.
				if (bounds == null) {
					bounds = layer.getBounds();
					wholeImage = true;
				}

				// The original area is saved before floatSelection lifts the pixels off the layer.
				// The filter then runs on the floated image.
				if (isFlip) {
					saveArea(bounds, image);
					composition.floatSelection();
					floatingSelectionLayer = composition.getFloatingLayer();
					operationLayer = floatingSelectionLayer;
					bounds = floatingSelectionLayer.getBounds();
					bounds.y = bounds.x = 0;
					image = operationLayer.getImage();
				}
			}

			BufferedImage subimage;
			// The whole image is passed as it is, while a selection is filtered through a subimage
			// of its bounds.
			if (wholeImage) {
				subimage = image;
			} else {
				subimage = ImageUtils.getSubimage(image, bounds.x, bounds.y, bounds.width, bounds.height);
			}

			BufferedImage filtered;
			// Filters are tried as BufferedImageOp first, then as RasterOp with a destination of
			// the same size and type, and otherwise are cast to an AWT ImageFilter.
			if (filter instanceof BufferedImageOp) {
				BufferedImageOp op = (BufferedImageOp) filter;
				filtered = op.filter(subimage, null);
			} else if (filter instanceof RasterOp) {
				RasterOp op = (RasterOp) filter;
				filtered = new BufferedImage(subimage.getWidth(), subimage.getHeight(), subimage.getType());
				op.filter(subimage.getRaster(), filtered.getRaster());
			} else {
				ImageFilter f = (ImageFilter) filter;
				filtered = ImageUtils.createImage(new FilteredImageSource(subimage.getSource(), f));
			}

			// The filtered size can differ from the input, for example after a rotation or resize.
			Rectangle filteredBounds = new Rectangle(filtered.getWidth(), filtered.getHeight());

			if (floatingSelectionLayer != null) {
				composition.update(composition.getFloatingLayer());
				composition.addFloatingLayer(filtered, floatingSelectionLayer.getX(), floatingSelectionLayer.getY());
				// Re-centring example: bounds 100 wide and a result 120 wide shift the translation
				// by (100 - 120) / 2 = -10.
				AffineTransform transform = floatingSelectionLayer.getTransform();
				// keep the filtered floating selection centred on its old position
				composition.getFloatingLayer().setTransform(AffineTransform.getTranslateInstance(transform.getTranslateX() + (bounds.width - filteredBounds.width) / 2,
						transform.getTranslateY() + (bounds.height - filteredBounds.height) / 2));
				composition.update(composition.getFloatingLayer());
			} else {
				// The affected area of the layer image is saved before the filtered pixels are
				// written back.
				saveArea(bounds, layer.getImage());
				if (wholeImage) {
					Graphics2D g = image.createGraphics();
					// SRC replaces each pixel, alpha included, instead of blending over the old
					// one.
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
					g.drawImage(filtered, null, 0, 0);
					g.dispose();
				} else {
					// These subimages share their raster with the layer image and the selection,
					// so composeThroughMask writes straight into the layer, weighted by the
					// selection mask.
					WritableRaster raster = image.getSubimage(bounds.x, bounds.y, bounds.width, bounds.height).getRaster();
					WritableRaster maskRaster = selection.getSubimage(bounds.x, bounds.y, bounds.width, bounds.height).getRaster();
					ImageUtils.composeThroughMask(filtered.getRaster(), raster, maskRaster);
				}
				// The repaint covers both the filtered area and the layer's bounds.
				repaintBounds = bounds.union(layer.getBounds());
				composition.update(repaintBounds);
			}
			composition.endUpdate();
		}

		public String getPresentationName() {
			return Messages.getString("CompositionDocument_Filter"); //$NON-NLS-1$
		}
	}
}
