/*
 * Provides the controller for a layered image editor: it registers the editing actions, builds the
 * window for each composition document, and handles saving, reverting, exporting and printing.
 * Every action is an inner subclass of ImageAction, which looks up the current document, view and
 * composition through the base ApplicationAction and decides whether it is enabled from whether a
 * composition exists, a filter is running, or a selection or active layer is present.
 * registerActions fills the fields that makeDocumentWindow later binds to keys, so those fields
 * stay null until it has run. Filter and export actions are only created when the menu builder
 * reaches the "(filters)" or "(export)" placeholders, and getFilters reads them back from the
 * shared action list.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.ApplicationAction;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentController;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.DilateFilter;
import com.jhlabs.image.ErodeFilter;
import com.jhlabs.image.FillFilter;
import com.jhlabs.image.FlipFilter;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.InvertAlphaFilter;
import com.jhlabs.image.OffsetFilter;
import com.jhlabs.image.RotateFilter;
import com.jhlabs.image.ScaleFilterCustomizer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BandCombineOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.eclipse.core.runtime.IStatus;

public class CompositionController extends DocumentController implements StatusDisplay {
	
	/**
	 * Kept in fields as well as registered so that makeDocumentWindow can bind them to the arrow
	 * keys and to Delete/Backspace.
	 */
	private Action nudgeUpAction, nudgeDownAction, nudgeLeftAction, nudgeRightAction, clearAction;
	/**
	 * The layer actions are stored in public fields as well as registered, so they can be reached
	 * directly instead of through the action list.
	 */
	public Action newLayerAction, deleteLayerAction, duplicateLayerAction, renameLayerAction, moveLayerUpAction,
		moveLayerDownAction, mergeLayerDownAction;
	/**
	 * Plugin bundle that localize checks before the inherited bundle; registerActions sets it, and
	 * localize loads it if it is still null.
	 */
	protected ResourceBundle imageResources;
	
	public CompositionController( CompositionApplication application ) {
		super( application );
	}
	
    /**
     * The base actions are registered first. The bundle is fetched before any action is built
     * because the layer action constructors below pass imageResources, which would otherwise still
     * be null at that point.
     */
    protected void registerActions() {
        super.registerActions();
        
        imageResources = ImageEditorPlugin.getDefault().getResourceBundle();

        // The double literals select the relative constructor (zoomIn / zoomOut, multiplying the
        // current scale), while the int literals select the absolute constructor named "zoom-1",
        // "zoom-2" and so on.
        registerAction( new ZoomAction( 2.0 ) );
        registerAction( new ZoomAction( 0.5 ) );
        registerAction( new ZoomToFitAction() );
        registerAction( new ZoomAction( 1 ) );
        registerAction( new ZoomAction( 2 ) );
        registerAction( new ZoomAction( 4 ) );
        registerAction( new ZoomAction( 8 ) );
        registerAction( new ZoomAction( 16 ) );
        
        registerAction( new ShowGridAction() );
        registerAction( new ShowSelectionAction() );
        
        registerAction( new SelectionFromAlphaAction() );
        registerAction( new SelectAllAction() );
        registerAction( new SelectNoneAction() );
        registerAction( new SelectInverseAction() );
        registerAction( new GrowSelectionAction() );
        registerAction( new ShrinkSelectionAction() );
        registerAction( new FeatherSelectionAction() );
        registerAction( new CutAction() );
        registerAction( new CopyAction() );
        registerAction( new CopyMergedAction() );
        registerAction( new PasteAction() );
        registerAction( clearAction = new ClearAction() );
        registerAction( new CropAction() );
        registerAction( new ResizeAction() );
        registerAction( new FloatSelectionAction() );
        registerAction( new FillSelectionAction() );
        
        // The first six flips act on the active layer only (wholeImage false); the second six act
        // on the whole image. Each gets a distinct name from FlipAction.getName.
        registerAction( new FlipAction( FlipFilter.FLIP_H, false ) );
        registerAction( new FlipAction( FlipFilter.FLIP_V, false ) );
        registerAction( new FlipAction( FlipFilter.FLIP_HV, false ) );
        registerAction( new FlipAction( FlipFilter.FLIP_90CW, false ) );
        registerAction( new FlipAction( FlipFilter.FLIP_90CCW, false ) );
        registerAction( new FlipAction( FlipFilter.FLIP_180, false ) );
        
        registerAction( new FlipAction( FlipFilter.FLIP_H, true ) );
        registerAction( new FlipAction( FlipFilter.FLIP_V, true ) );
        registerAction( new FlipAction( FlipFilter.FLIP_HV, true ) );
        registerAction( new FlipAction( FlipFilter.FLIP_90CW, true ) );
        registerAction( new FlipAction( FlipFilter.FLIP_90CCW, true ) );
        registerAction( new FlipAction( FlipFilter.FLIP_180, true ) );
        
        // A quarter turn, PI/2 radians, applied to the active layer through RotateFilter.
        registerAction( new RotateAction((float)Math.PI/2 ) );
        registerAction( new RepeatFilterAction() );
        registerAction( new ShowLastFilterAction() );
        registerAction( new ToolPropertiesAction() );
        // These are one-pixel offsets; a negative dy moves up, because image y grows downward.
        registerAction( nudgeUpAction = new NudgeAction( 0, -1 ) );
        registerAction( nudgeDownAction = new NudgeAction( 0, 1 ) );
        registerAction( nudgeLeftAction = new NudgeAction( -1, 0 ) );
        registerAction( nudgeRightAction = new NudgeAction( 1, 0 ) );
        registerAction( new DebugAction() );
        registerAction( new PostURLAction() );
        
        registerAction( newLayerAction = new NewLayerAction() );
        registerAction( deleteLayerAction = new DeleteLayerAction() );
        registerAction( duplicateLayerAction = new DuplicateLayerAction() );
        registerAction( renameLayerAction = new RenameLayerAction() );
        registerAction( moveLayerUpAction = new MoveLayerUpAction() );
        registerAction( moveLayerDownAction = new MoveLayerDownAction() );
        registerAction( mergeLayerDownAction = new MergeLayerDownAction() );
    }

	/**
	 * Builds the window and view for a composition. Small images open zoomed in: if the larger
	 * side is at most 32 the scale is 8, and if it is at most 64 the scale is 4; otherwise the
	 * view keeps its default. For example, a 20x50 image has size 50 and opens at 4x.
	 */
	public DocumentWindow makeDocumentWindow( Document document, Container parent ) {
		CompositionDocument cd = (CompositionDocument) document;
		CompositionWindow cw = new CompositionWindow( cd, this, parent );
		CompositionView cv = cw.getCompositionView();

		int size = Math.max( cd.getWidth(), cd.getHeight() );
		if ( size <= 32 ) {
			cv.setScale( 8 );
		} else if ( size <= 64 ) {
			cv.setScale( 4 );
		}
		// The layout is redone after the scale change and before the window is sized, so the size
		// is computed from the rescaled view.
		cw.getContentPane().invalidate();
		cw.getContentPane().validate();
		cw.sizeToFit();
		
        // WHEN_IN_FOCUSED_WINDOW makes the arrow keys nudge whenever the window has focus, even
        // when the view itself does not.
        cv.registerKeyboardAction( nudgeUpAction,
                        KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ),
                        JComponent.WHEN_IN_FOCUSED_WINDOW );
        cv.registerKeyboardAction( nudgeDownAction,
                        KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ),
                        JComponent.WHEN_IN_FOCUSED_WINDOW );
        cv.registerKeyboardAction( nudgeLeftAction,
                        KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0 ),
                        JComponent.WHEN_IN_FOCUSED_WINDOW );
        cv.registerKeyboardAction( nudgeRightAction,
                        KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0 ),
                        JComponent.WHEN_IN_FOCUSED_WINDOW );
        // Delete and Backspace are both bound to the same clear action.
        cv.registerKeyboardAction( clearAction,
                        KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ),
                        JComponent.WHEN_IN_FOCUSED_WINDOW );
        cv.registerKeyboardAction( clearAction,
                        KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, 0 ),
                        JComponent.WHEN_IN_FOCUSED_WINDOW );

		// Refreshes the enabled state of commands now that a new document window exists.
		enableCommands();
		return cw;
	}
	
	/**
	 * Expands placeholder entries in a menu definition. "(filters)" turns each application filter
	 * into a FilterAction and a menu item, and "(export)" adds one item per writable file format;
	 * any other name goes to the base class. New items start disabled and are recorded in
	 * actionItems against their action.
	 */
	public void addSpecialMenuItem( DocumentWindow dw, JMenu menu, String name ) {
		if ( name.equals( "(filters)" ) ) {
			Hashtable categories = new Hashtable();
			Vector filters = ((CompositionApplication) application).getFilters();
			// Collections.sort reorders the application's own filter Vector in place, so its order
			// becomes alphabetical by toString for every later reader as well.
			Collections.sort( filters, new Comparator() {
				public int compare( Object o1, Object o2 ) {
					return o1.toString().compareTo( o2.toString() );
				};
			});
			Enumeration fe = filters.elements();
			while ( fe.hasMoreElements() ) {
				Object filter = fe.nextElement();
				FilterAction action = new FilterAction( filter );
				registerAction( action );
				JMenu m = menu;
				String fname = filter.toString();
				// Only the first '/' is treated as a category separator. For example,
				// "Blur/Gaussian" goes into a "Blur" submenu as "Gaussian", while "A/B/C" goes
				// into "A" as "B/C".
				int pos = fname.indexOf( '/' );
				if ( pos != -1 ) {
					String cname = fname.substring( 0, pos );
					fname = fname.substring( pos + 1 );
					// The categories table keeps one submenu per category name. Submenus are
					// appended in order of first appearance, which after the sort is alphabetical.
					m = (JMenu) categories.get( cname );
					if ( m == null ) {
						m = new JMenu( cname );
						menu.add( m );
						categories.put( cname, m );
					}
				}
				// Anything from '@' onward is cut from the item label only after the category has
				// been split off. For example, "Blur/Soft@2" shows as "Soft" under "Blur", while
				// the action name keeps the full string.
				pos = fname.indexOf( '@' );
				if ( pos != -1 ) {
					fname = fname.substring( 0, pos );
				}
				JMenuItem item = makeMenuItem( fname );
				m.add( item );
				item.setEnabled( false );
				actionItems.put( action, item );
				item.addActionListener( action );
			}
		} else if ( name.equals( "(export)" ) ) {
			// menu is reassigned to the new Export submenu so that the format items below go
			// inside it. Formats that cannot write are skipped.
			menu.add( menu = new JMenu( localize("export") ) );
			Enumeration e = ((CompositionApplication) application).fileFormats.elements();
			while ( e.hasMoreElements() ) {
				FileFormat ff = (FileFormat) e.nextElement();
				if ( ff.canWrite() ) {
					ExportAction action = new ExportAction( ff );
					registerAction( action );
					JMenuItem item = makeMenuItem( action, null );
					menu.add( item );
					actionItems.put( action, item );
					item.setEnabled( false );
				}
			}
		} else {
			super.addSpecialMenuItem(dw, menu, name);
		}
	}

    /**
     * Looks up the plugin bundle first and falls back to the inherited localize when the key is
     * missing. The null check covers calls made before registerActions has loaded the bundle.
     */
    public String localize( String name ) {
    	if ( imageResources == null ) {
			imageResources = ImageEditorPlugin.getDefault().getResourceBundle();
		}
    	
    	try {
    		return imageResources.getString( name );
    	} catch ( MissingResourceException mre ) {
    		return super.localize( name );
    	}
    }

	/**
	 * Uses the format the document already has; the two-argument overload asks for one if that
	 * format is null or cannot write.
	 */
	public boolean doSaveAs( Document document ) {
		CompositionDocument cd = (CompositionDocument) document;
		return doSaveAs( cd, cd.getFileFormat() );
	}

	/**
	 * Runs any pending document task before saving. If the format is unusable, it collects the
	 * writable formats; with more than one, it asks the user, preselecting the document's format
	 * or else the first option, and with exactly one it uses that format directly. A cancelled
	 * chooser returns null and leaves ff as it was. The inherited save only runs if the format's
	 * options dialog is accepted; otherwise the result is false.
	 */
	public boolean doSaveAs( Document document, FileFormat ff ) {
		CompositionDocument cd = (CompositionDocument) document;
		cd.performPendingTask();

		if ( ff == null || !ff.canWrite() ) {
			Vector fileFormats = new Vector();
			Enumeration e = ((CompositionApplication) application).fileFormats.elements();
			while ( e.hasMoreElements() ) {
				FileFormat tff = (FileFormat) e.nextElement();
				if ( tff.canWrite() ) {
					fileFormats.addElement( tff );
				}
			}
			Object result;
			if (fileFormats.size() > 1) {
				Object[] options = new Object[ fileFormats.size() ];
				fileFormats.copyInto( options );
				Object selected = cd.getFileFormat();
				if ( selected == null ) {
					selected = options[0];
				}
				result = JOptionPane.showInputDialog(getFrame(),
					Messages.getString("CompositionController_Choose_a_file_format"), Messages.getString("CompositionController_Save"), JOptionPane.QUESTION_MESSAGE, null, options, selected );
			} else {
				result = fileFormats.firstElement();
			}
			if ( result != null ) {
				ff = (FileFormat) result;
			}
		}
		if ( ff != null ) {
			cd.setFileFormat( ff );
			if ( ff.showOptionsDialog(getFrame(), cd) ) {
				return super.doSaveAs( document );
			}
		}
		return false;
	}

	/**
	 * Writes the file.
	 */
	public boolean saveDocument( Document document ) {
		// Returns false on any failure, including Errors, since Throwable is caught. Nothing is
		// shown to the user; the failure goes only to the plugin log.
		boolean success = false;
		File file = document.getFile();
		try {
			document.writeFile( file );
			success = true;
		} catch ( Throwable e ) {
			// The message is built from the common "cantSaveFile" pattern, using the file name and
			// the exception message. The throwable is wrapped so that its stack trace is carried
			// into the log entry.
			Object[] args = { file.getName(), e.getMessage() };
			String message = MessageFormat.format(commonResources.getString("cantSaveFile"), args );
			ImageEditorPlugin.getDefault().log( message, new Exception( e ), IStatus.ERROR );
		}
		return success;
	}
	
	/**
	 * Rereads the document from its file and clears the changed flag. Setting the current document
	 * to null and then back makes the application go through a document switch, even though the
	 * same document stays current.
	 */
	public void revertDocument( Document document ) {
		try {
			document.readFile( document.getFile() );
			document.setChanged( false );
			application.setCurrentDocument( null );
			application.setCurrentDocument( document );
		} catch ( Exception e ) {
			// Read failures are reported in an error dialog, using the plugin's "cantOpenFile"
			// pattern with the file name and exception message.
			Object[] args = { document.getFile().getName(), e.getMessage() };
			String messageFormat = ImageEditorPlugin.getDefault().getResourceBundle().getString( "cantOpenFile" );
			String message = MessageFormat.format( messageFormat, args );
			JOptionPane.showMessageDialog( getFrame(), message, Messages.getString("CompositionController_Error"), JOptionPane.ERROR_MESSAGE );
		}
	}
	
	/**
	 * Prints the composite image centred on one page. getPrintJob returns null when the print
	 * dialog is cancelled, and nothing is printed. For example, a 400-pixel-wide image on a
	 * 612-wide page is drawn at x = 106; an image larger than the page gets a negative offset and
	 * is clipped. The page graphics are disposed before end() sends the job.
	 */
	public void doPrint( DocumentWindow documentWindow ) {
        CompositionDocument cd = (CompositionDocument) documentWindow.getDocument();
		PrintJob pj = getFrame().getToolkit().getPrintJob( getFrame(), cd.getTitle(), null );
		if ( pj != null) {
			Graphics pg = pj.getGraphics();
			Dimension pd = pj.getPageDimension();
			Image image = cd.getComposition().getCompositeImage();
			Frame f = getFrame();
			pg.drawImage( image,
					(pd.width - image.getWidth(f)) / 2,
					(pd.height - image.getHeight(f)) / 2,
					f);
			pg.dispose();
			pj.end();
		}
	}
	
	//CLASSES

	public abstract class ImageAction extends ApplicationAction {
		/**
		 * Base class for every action here. The two constructors take a name alone, or a name plus
		 * a resource bundle and resource name that are passed on to ApplicationAction. The helpers
		 * below return null or false when no composition document is current, so enablement checks
		 * can run with no document open.
		 */
		public ImageAction( String name ) {
			super( name );
		}
		public ImageAction( String name, ResourceBundle resources, String resourceName ) {
			super( name, resources, resourceName );
		}
		
		public CompositionApplication getCompositionApplication() {
			return (CompositionApplication) getApplication();
		}
		
		public boolean hasCompositionDocument() {
			return getDocument() instanceof CompositionDocument;
		}
		
		public CompositionDocument getCompositionDocument() {
			return (CompositionDocument) getDocument();
		}
		
		/**
		 * Assumes the current document window is a CompositionWindow, which makeDocumentWindow
		 * always creates.
		 */
		public CompositionView getCompositionView() {
			return ((CompositionWindow) getDocumentWindow()).getCompositionView();
		}
		
		public Composition getComposition() {
			if (getCompositionDocument() == null) {
				return null;
			}
			return getCompositionDocument().getComposition();
		}
		
		public boolean isFiltering() {
			CompositionDocument document = getCompositionDocument();
			if (document == null) {
				return false;
			}
			return document.isFiltering();
		}
		
		public void performPendingTask() {
			CompositionDocument document = getCompositionDocument();
			if (document != null) {
				document.performPendingTask();
			}
		}
		
		/**
		 * Default enablement: any open composition is enough. Subclasses narrow this.
		 */
		public boolean isEnabled() {
			if (getComposition() != null) {
				return true;
			}
			return false;
		}

		/**
		 * A selection counts as paintable when the composition reports selected bounds and no
		 * filter is running on the document.
		 */
		public boolean hasPaintableSelection() {
			Composition composition = getComposition();
			if (composition != null && composition.getSelectedBounds() != null && !isFiltering()) { 
				return true;
			}
			return false;
		}
		
		/**
		 * Unlike the paintable checks, this one ignores whether a filter is running.
		 */
		public boolean hasFloatingSelection() {
			Composition composition = getComposition();
			if (composition != null && composition.hasFloatingSelection()) {
				return true;
			}
			return false;
		}
		
		/**
		 * Editing pixels needs an active layer and no running filter; the flip, rotate, filter,
		 * crop and fill actions use this check.
		 */
		public boolean isPaintable() {
			Composition composition = getComposition();
			if (composition != null && composition.getActiveLayer() != null && !isFiltering()) { 
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Cut, Copy and Clear are enabled by either a paintable selection or a floating selection.
	 */
	class CutAction extends ImageAction {
		public CutAction() {
			super( "cut", null, "Cut24" );
		}
		public boolean isEnabled() {
			if (!hasPaintableSelection() && !hasFloatingSelection()) {
				return false;
			}
			return true;
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().doCut();
		}
	}
	
	class CopyAction extends ImageAction {
		public CopyAction() {
			super("copy", null, "Copy24" );
		}
		public boolean isEnabled() {
			if (!hasPaintableSelection() && !hasFloatingSelection()) {
				return false;
			}
			return true;
		}
		/**
		 * Commands are re-enabled right after copying because PasteAction's state depends on the
		 * clipboard contents, which the copy has just changed.
		 */
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().doCopy( false );
			CompositionController.this.enableCommands();
		}
	}

	/**
	 * Copies the merged image (doCopy(true)). It needs a paintable selection, and a floating
	 * selection alone is not enough.
	 */
	class CopyMergedAction extends ImageAction {
		public CopyMergedAction() {
			super( "copyMerged" );
		}
		public boolean isEnabled() {
			return hasPaintableSelection();
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().doCopy( true );
			CompositionController.this.enableCommands();
		}
	}

	class PasteAction extends ImageAction {
		public PasteAction() {
			super( "paste", null, "Paste24" );
		}
		/**
		 * Checks the static clipboard shared by the application for image data. This does not
		 * require a composition, because isFiltering returns false when no document is current.
		 */
		public boolean isEnabled() {
			Transferable transfer = CompositionApplication.clipboard.getContents( this );
			if ( transfer == null ||
					!transfer.isDataFlavorSupported( DataFlavor.imageFlavor ) ||
					isFiltering() ) {
				return false;
			} else {
				return true;
			}
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().doPaste();
		}
	}

	class ClearAction extends ImageAction {
		public ClearAction() {
			super( "clear", null, "Delete24" );
		}
		public boolean isEnabled() {
			if (!hasPaintableSelection() && !hasFloatingSelection()) {
				return false;
			}
			return true;
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().doClear();
		}
	}
	
	/**
	 * Toggles the grid flag on the view of the current window.
	 */
	public class ShowGridAction extends ImageAction {
		public ShowGridAction() {
			super( "showGrid" );
		}
		
		public void actionPerformed( ActionEvent evt ) {
			getCompositionView().setShowGrid( !getCompositionView().getShowGrid() );
		}
	}
	
	/**
	 * Toggles the composition's draw-selection-only flag.
	 */
	public class ShowSelectionAction extends ImageAction {
		public ShowSelectionAction() {
			super( "showSelection" );
		}
		
		public void actionPerformed( ActionEvent evt ) {
			getComposition().setDrawSelectionOnly( !getComposition().getDrawSelectionOnly() );
		}
	}

	/**
	 * scale 0 marks the relative mode, which uses factor; a non-zero scale is an absolute zoom.
	 * Either way the window is resized to fit afterwards.
	 */
	class ZoomAction extends ImageAction {
		private double factor = 1;
		private int scale = 0;
		public ZoomAction( double factor ) {
			super( factor > 1 ? "zoomIn" : "zoomOut" );
			this.factor = factor;
		}
		public ZoomAction( int scale ) {
			super( "zoom-" + scale );
			this.scale = scale;
		}
		public void actionPerformed( ActionEvent evt ) {
			if ( scale == 0 ) {
				getCompositionView().zoomBy( factor );
			} else {
				getCompositionView().setScale( scale );
			}
			((CompositionWindow) getDocumentWindow()).sizeToFit();
		}
	}
	
	class ZoomToFitAction extends ImageAction {
		public ZoomToFitAction() {
			super( "zoomToFit" );
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionView().zoomToFit();
			((CompositionWindow) getDocumentWindow()).sizeToFit();
		}
	}

	/**
	 * Moves the selection mask, not the pixels, by (dx, dy). The floating selection is dropped
	 * first so that the mask being shifted is the one in the selection layer. OffsetFilter writes
	 * back into the same image, and the change is wrapped in startUpdate/endUpdate with a full
	 * selection update.
	 */
	class NudgeAction extends ImageAction {
		private int dx = 0;
		private int dy = 0;
		public NudgeAction( int dx, int dy ) {
			super( "nudge" );
			this.dx = dx;
			this.dy = dy;
		}
		public void actionPerformed( ActionEvent evt ) {
			Composition composition = getComposition();
			composition.startUpdate();
			composition.dropFloatingSelection();
			Layer sl = composition.getSelectionLayer();
			BufferedImage image = sl.getImage();
			sl.setImage( new OffsetFilter( dx, dy, false).filter( image, image ) );
			composition.updateAllSelection();
			composition.endUpdate();
		}
	}
	
	/**
	 * Select All and Select None both drop any floating selection before replacing the selection,
	 * inside a single update.
	 */
	class SelectAllAction extends ImageAction {
		public SelectAllAction() {
			super( "selectAll", null, "selectAll" );
		}
		public void actionPerformed( ActionEvent evt ) {
			Composition composition = getComposition();
			composition.startUpdate();
			composition.dropFloatingSelection();
			composition.selectAll();
			composition.endUpdate();
		}
	}
	
	class SelectNoneAction extends ImageAction {
		public SelectNoneAction() {
			super( "selectNone", null, "selectNone" );
		}
		public void actionPerformed( ActionEvent evt ) {
			Composition composition = getComposition();
			composition.startUpdate();
			composition.dropFloatingSelection();
			composition.selectNone();
			composition.endUpdate();
		}
	}
	
	/**
	 * Inverts the alpha of the selection mask, so selected and unselected areas swap; it only
	 * needs an open composition.
	 */
	class SelectInverseAction extends ImageAction {
		public SelectInverseAction() {
			super( "selectInverse" );
		}
		public void actionPerformed( ActionEvent evt ) {
			getComposition().filterSelection( new InvertAlphaFilter() );
		}
	}

	class GrowSelectionAction extends ImageAction {
		public GrowSelectionAction() {
			super( "growSelection" );
		}
		public boolean isEnabled() {
			return hasPaintableSelection();
		}
		public void actionPerformed( ActionEvent evt ) {
			// The mask is selected where it is opaque black, so dilating the black grows the
			// selection by a pixel and eroding it, with transparent for the removed pixels,
			// shrinks it.
			getComposition().filterSelection( new DilateFilter() );
		}
	}

	class ShrinkSelectionAction extends ImageAction {
		public ShrinkSelectionAction() {
			super( "shrinkSelection" );
		}
		public boolean isEnabled() {
			return hasPaintableSelection();
		}
		public void actionPerformed( ActionEvent evt ) {
			ErodeFilter filter = new ErodeFilter();
			filter.setNewColor( 0 );
			getComposition().filterSelection( filter );
		}
	}

	class FeatherSelectionAction extends ImageAction {
		public FeatherSelectionAction() {
			super( "featherSelection" );
		}
		public boolean isEnabled() {
			return hasPaintableSelection();
		}
		public void actionPerformed( ActionEvent evt ) {
			// Asks for a feather radius between 0 and 20, starting at 1. Cancelling, or choosing
			// 0, leaves the selection unchanged; otherwise the mask is blurred with a Gaussian of
			// that radius, so for example radius 5 softens the edge over about five pixels.
			JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 20, 1);
			slider.setPaintTicks(true);
			slider.setMajorTickSpacing(5);
			slider.setMinorTickSpacing(1);
			slider.setPaintLabels(true);

			Object[] contents = {
					Messages.getString("CompositionController_Radius"), slider
			};
			int choice = JOptionPane.showConfirmDialog( getFrame(), contents, Messages.getString("CompositionController_Feather_Selection"),
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.PLAIN_MESSAGE);
			if ( choice != JOptionPane.OK_OPTION || slider.getValue() == 0 ) {
				return;
			}
			
			getComposition().filterSelection( new GaussianFilter( slider.getValue() ) );
		}
	}

	/**
	 * Disabled while a selection is already floating or a filter is running. Commands are
	 * refreshed afterwards because Cut, Copy and Clear also enable on a floating selection.
	 */
	class FloatSelectionAction extends ImageAction {
		public FloatSelectionAction() {
			super( "floatSelection" );
		}
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition == null || composition.hasFloatingSelection() || isFiltering()) {
				return false;
			} else {
				return true;
			}
		}
		public void actionPerformed( ActionEvent evt ) {
			Composition composition = getComposition();
			composition.startUpdate();
			composition.floatSelection( true );
			composition.endUpdate();
			CompositionController.this.enableCommands();
		}
	}

	class FlipAction extends ImageAction {
		private int operation;
		private boolean wholeImage;

		/**
		 * The fields are assigned before putValue calls getName, which reads them. "int_name"
		 * therefore receives the specific name, such as "flipVerticalImage", instead of the
		 * generic "flip" passed to super.
		 */
		public FlipAction( int operation, boolean wholeImage ) {
			super( "flip" );
			this.operation = operation;
			this.wholeImage = wholeImage;
			
			putValue( "int_name", getName() );
		}
		public boolean isEnabled() {
			return isPaintable();
		}
		public void actionPerformed( ActionEvent evt ) {
            CompositionDocument document = getCompositionDocument();
			if ( wholeImage ) {
                Composition composition = document.getComposition();
                int width = composition.getWidth();
                int height = composition.getHeight();
                int newWidth;
                int newHeight;

                // For a whole-image operation the canvas size is computed first. Quarter turns and
                // FLIP_HV swap width and height, so a 300x200 image becomes 200x300, while the
                // other operations keep the size. The document is then resized with the flip as
                // its filter.
                switch ( operation ) {
	                default:
	                    newWidth = width;
	                    newHeight = height;
	                    break;
	                case FlipFilter.FLIP_90CW:
	                case FlipFilter.FLIP_90CCW:
	                case FlipFilter.FLIP_HV:
	                    newWidth = height;
	                    newHeight = width;
	                    break;
	            }
	            document.resize( newWidth, newHeight, new FlipFilter(operation) );
	        } else {
				// The layer-only path filters the active layer and leaves the canvas size
				// unchanged.
				document.filterImage( new FlipFilter(operation) );
			}
		}
		
		/**
		 * Maps the operation to a key and appends "Image" for the whole-image variant; for
		 * example, FLIP_90CW with wholeImage becomes "rotate90cwImage". An unrecognised operation
		 * keeps "flip".
		 */
		public String getName() {
			String name = "flip";
			switch ( operation) {
				case FlipFilter.FLIP_H:
					name = "flipHorizontal";
					break;
				case FlipFilter.FLIP_V:
					name = "flipVertical";
					break;
				case FlipFilter.FLIP_HV:
					name = "flipDiagonal";
					break;
	            case FlipFilter.FLIP_90CW:
	            	name = "rotate90cw";
	                break;
	            case FlipFilter.FLIP_90CCW:
	            	name = "rotate90ccw";
	                break;
	            case FlipFilter.FLIP_180:
	            	name = "rotate180";
	                break;
			}
			if ( wholeImage ) {
				name += "Image";
			}
			return name;
		}
	}

	class RotateAction extends ImageAction {
	    /**
	     * Rotation angle in radians, passed straight to RotateFilter.
	     */
	    private float angle;

		public RotateAction( float angle ) {
			super( "rotate" );
		    this.angle = angle;
		}
		public boolean isEnabled() {
			return isPaintable();
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().filterImage( new RotateFilter(angle) );
		}
	}

	public class FilterAction extends ImageAction {
		private Object filter;

		/**
		 * The action name is the filter's toString, which is the same string addSpecialMenuItem
		 * splits into category and label.
		 */
		public FilterAction( Object filter ) {
			super( filter.toString() );
			this.filter = filter;
		}
		public boolean isEnabled() {
			return isPaintable();
		}
		public void actionPerformed( ActionEvent evt ) {
			// Finishes any pending document task before starting this filter.
			performPendingTask();
			getCompositionDocument().filterImage( filter );
		}
	}
	
	class CropAction extends ImageAction {
		public CropAction() {
			super( "cropImage" );
		}
		public boolean isEnabled() {
			return isPaintable();
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().crop();
		}
	}
	
	/**
	 * Unlike Crop, resizing needs only a composition and no running filter, not an active layer.
	 */
	class ResizeAction extends ImageAction {
		public ResizeAction() {
			super( "resizeImage" );
		}
		public boolean isEnabled() {
			if (getComposition() != null && !isFiltering()) {
				return true;
			}
			return false;
		}
		public void actionPerformed( ActionEvent evt ) {
			Composition composition = getComposition();
			// The customizer is seeded with the current size. Only an accepted dialog resizes the
			// document, using the customizer's new dimensions and filter.
			ScaleFilterCustomizer customizer = new ScaleFilterCustomizer( composition.getWidth(), composition.getHeight() );
			if (new CustomizerDialog( getFrame(), Messages.getString("CompositionController_Resize_Image"), customizer ).showDialog()) {
				BufferedImageOp filter = customizer.getFilter();
				getCompositionDocument().resize( customizer.getNewWidth(), customizer.getNewHeight(), filter );
			}
		}
	}
	
	class FillSelectionAction extends ImageAction {
		public FillSelectionAction() {
			super( "fillSelection", null, "fillSelection" );
		}
		public boolean isEnabled() {
			return isPaintable();
		}
		public void actionPerformed( ActionEvent evt ) {
			// Fills through filterImage using the application's current foreground colour.
			getCompositionDocument().filterImage( new FillFilter( getCompositionApplication().getFgColor() ) );
		}
	}

	/**
	 * Builds the selection from the active layer's alpha. BandCombineOp writes 0 to the first
	 * three bands and copies source band 3 into band 3, so a pixel with alpha 128 becomes
	 * (0,0,0,128) in the mask. The 4x4 matrix requires both rasters to have four bands.
	 */
	class SelectionFromAlphaAction extends ImageAction {
		public SelectionFromAlphaAction() {
			super( "selectionFromAlpha", null, "selectionFromAlpha" );
		}
		public void actionPerformed( ActionEvent evt ) {
			Composition composition = getComposition();
			BufferedImage src = composition.getActiveImage();
			BufferedImage dst = composition.getSelection();
			float[][] matrix = {
				{ 0, 0, 0, 0 },
				{ 0, 0, 0, 0 },
				{ 0, 0, 0, 0 },
				{ 0, 0, 0, 1 }
			};
			composition.startUpdate();
			(new BandCombineOp( matrix, null )).filter( src.getRaster(), dst.getRaster() );
			// Both the image and the selection are marked fully updated inside the same update
			// block.
			composition.updateAll();
			composition.updateAllSelection();
			composition.endUpdate();
		}
	}

	class RepeatFilterAction extends ImageAction {
		public RepeatFilterAction() {
			super( "repeatFilter" );
		}
		/**
		 * The last filter is stored on the application, not on the document, so it can be repeated
		 * on any document that is not currently filtering.
		 */
		public boolean isEnabled() {
			CompositionDocument document = getCompositionDocument();
			if (document == null ||
					document.isFiltering() ||
					getCompositionApplication().getLastFilter() == null ) {
				return false;
			} else {
				return true;
			}
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().repeatLastFilter();
		}
	}
	
	class ShowLastFilterAction extends ImageAction {
		public ShowLastFilterAction() {
			super( "showLastFilter" );
		}
		public boolean isEnabled() {
			CompositionDocument document = getCompositionDocument();
			if (document == null ||
					document.isFiltering() ||
					getCompositionApplication().getLastFilter() == null ) {
				return false;
			} else {
				return true;
			}
		}
		public void actionPerformed( ActionEvent evt ) {
			getCompositionDocument().showLastFilter();
		}
	}
	
	class ToolPropertiesAction extends ImageAction {
		public ToolPropertiesAction() {
			super( "toolProperties" );
		}
		/**
		 * Enabled only when a tool is selected and that tool offers a customizer.
		 */
		public boolean isEnabled() {
			Tool tool = getCompositionApplication().getTool();
			if (tool != null && tool.hasCustomizer()) {
				return true;
			} else {
				return false;
			}
		}
		public void actionPerformed( ActionEvent evt ) {
			Tool tool = getCompositionApplication().getTool();
			getCompositionApplication().showToolCustomizer( tool );
		}
	}

	class DebugAction extends ImageAction {
		public DebugAction() {
			super( "debug" );
		}
		/**
		 * Forces a full update, then opens a separate frame listing every layer's name and image,
		 * followed by the floating layer if there is one.
		 */
		public void actionPerformed( ActionEvent evt ) {
			Composition composition = getCompositionDocument().getComposition();
			composition.startUpdate();
			composition.updateAll();
			composition.endUpdate();
			JFrame testFrame = new JFrame();
			JPanel panel = new JPanel();
			JScrollPane scroller = new JScrollPane( panel );
			testFrame.getContentPane().add( scroller );
			panel.setLayout( new SuperGridLayout( 0, 1 ) );
			Enumeration e = composition.getLayersModel().elements();
			while ( e.hasMoreElements() ) {
				Layer layer = (Layer) e.nextElement();
				panel.add( new JLabel(layer.getName()) );
				panel.add( new JLabel(new ImageIcon( layer.getImage() )) );
			}
			Layer floating = composition.getFloatingLayer();
			if (floating != null) {
				panel.add( new JLabel(Messages.getString("CompositionController_Floating")) );
				panel.add( new JLabel(new ImageIcon( floating.getImage() )) );
			}
			testFrame.pack();
			testFrame.setVisible( true );
		}
	}

	/**
	 * Exports with a fixed format through doSaveAs. Export actions are only created for writable
	 * formats, so the format chooser is skipped and only that format's options dialog appears.
	 * doExport does the same but returns whether the save happened.
	 */
	public class ExportAction extends ImageAction {
		private FileFormat export;

		public ExportAction( FileFormat export ) {
			super( export.toString() );
			this.export = export;
		}
		public void actionPerformed( ActionEvent evt ) {
			CompositionController.this.doSaveAs( getCompositionDocument(), export );
		}
		
		public boolean doExport() {
			return CompositionController.this.doSaveAs( getCompositionDocument(), export );
		}
	}

	class PostURLAction extends ImageAction {
		public PostURLAction() {
			super( "postURL" );
		}
		/**
		 * Posts the composite image as PNG to a URL the user enters; cancelling the prompt does
		 * nothing. The output is flushed before the response is read so that the body is sent
		 * first, and the response lines go to standard output. A malformed URL gets its own
		 * message; any other failure shows the exception message.
		 */
		public void actionPerformed( ActionEvent evt ) {
			String url = JOptionPane.showInputDialog( Messages.getString("CompositionController_Enter_a_URL") );
			if (url != null) {
				try {
					URLConnection connection = (new URL( url )).openConnection();
					connection.setDoOutput( true );
					BufferedOutputStream out = new BufferedOutputStream( connection.getOutputStream() );
					ImageIO.write(getComposition().getCompositeImage(), "png", out);
					out.flush();
					BufferedReader in = new BufferedReader(new InputStreamReader( connection.getInputStream() ) );
					String line;
					while ((line = in.readLine()) != null) {
						System.out.println( line );
					}
					out.close();
					in.close();
				} catch ( MalformedURLException mue ) {
					JOptionPane.showMessageDialog( this.getApplication().getDialogParent(),
									Messages.getString("CompositionController_The_URL_is_not_valid"),
									Messages.getString("CompositionController_Cannot_open_URL"),
									JOptionPane.PLAIN_MESSAGE);
				} catch ( Exception e ) {
					JOptionPane.showMessageDialog( this.getApplication().getDialogParent(),
									MessageFormat.format(Messages.getString("CompositionController_Cannot_post_to_the_URL"), new Object[] {e.getMessage()}),
									Messages.getString("CompositionController_Cannot_Post"),
									JOptionPane.PLAIN_MESSAGE);
				}
			}
		}
	}

	class NewLayerAction extends ImageAction {
		public NewLayerAction() {
			// The layer actions pass imageResources, so they must be constructed after
			// registerActions has loaded the bundle.
			super( "newLayer", imageResources, null);
		}
		/**
		 * Adding a layer needs a composition and no running filter, but no active layer.
		 */
		public boolean isEnabled() {
			if (getComposition() == null || isFiltering()) {
				return false;
			}
			return true;
		}
		public void actionPerformed(ActionEvent e) {
			getCompositionDocument().doAddLayer();
		}
	}
	
	class DeleteLayerAction extends ImageAction {
		public DeleteLayerAction() {
			super( "deleteLayer", imageResources, null);
		}
		/**
		 * Delete, Duplicate and Rename all act on the active layer, so they also require one to
		 * exist.
		 */
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition == null || isFiltering() || composition.getActiveLayer() == null) {
				return false;
			}
			return true;
		}
		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doRemoveLayer(document.getActiveLayer());
		}
	}

	class DuplicateLayerAction extends ImageAction {
		public DuplicateLayerAction() {
			super( "duplicateLayer", imageResources, null);
		}
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition == null || isFiltering() || composition.getActiveLayer() == null) {
				return false;
			}
			return true;
		}
		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doDuplicateLayer(document.getActiveLayer());
		}
	}

	class RenameLayerAction extends ImageAction {
		public RenameLayerAction() {
			super( "renameLayer", imageResources, null);
		}
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition == null || isFiltering() || composition.getActiveLayer() == null) {
				return false;
			}
			return true;
		}
		/**
		 * The field is prefilled with the current name. On OK the name is set and the composition
		 * is told the layer changed. The window captured before the dialog is brought to the
		 * front, and the busy cursor is cleared, whether or not the user confirmed.
		 */
		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			Layer layer = composition.getActiveLayer();
			JTextField textField = new JTextField(30);
			Object[] contents = {
				Messages.getString("CompositionController_Layer_Name"), textField
			};
			textField.setText(layer.getName());

			DocumentWindow documentWindow = CompositionController.this.application.getCurrentDocumentWindow();
			int choice = JOptionPane.showConfirmDialog(null, contents,
				Messages.getString("CompositionController_Rename_Layer"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);

			if (choice == JOptionPane.OK_OPTION) {
				layer.setName(textField.getText());
				composition.layerHasChanged(layer);
			}
			documentWindow.toFront();
			CompositionController.this.application.busyCursor(false);
		}
	}

	class MoveLayerUpAction extends ImageAction {
		public MoveLayerUpAction() {
			super( "moveLayerUp", imageResources, null);
		}
		/**
		 * Disabled when the active layer is already the top layer. Move Up and Move Down differ
		 * only in the boolean passed to doReorderLayer together with -1.
		 */
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition == null || isFiltering() ||
				composition.getActiveLayer() == composition.getTopLayer()) {
				return false;
			}
			return true;
		}
		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doReorderLayer(document.getActiveLayer(), -1, true);
		}
	}

	class MoveLayerDownAction extends ImageAction {
		public MoveLayerDownAction() {
			super("moveLayerDown", imageResources, null);
		}
		/**
		 * Disabled when the active layer is already the bottom layer.
		 */
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition == null || isFiltering() ||
				composition.getActiveLayer() == composition.getBottomLayer()) {
				return false;
			}
			return true;
		}
		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doReorderLayer(document.getActiveLayer(), -1, false);
		}
	}

	class MergeLayerDownAction extends ImageAction {
		public MergeLayerDownAction() {
			super("mergeLayerDown", imageResources, null);
		}
		/**
		 * Uses the same bottom-layer guard as Move Down.
		 */
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition == null || isFiltering() ||
				composition.getActiveLayer() == composition.getBottomLayer()) {
				return false;
			}
			return true;
		}
		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doMergeLayer(document.getActiveLayer());
		}
	}
	
	/**
	 * Collects the FilterAction instances from the inherited action list in registration order.
	 * The result is empty until the "(filters)" placeholder has been expanded by
	 * addSpecialMenuItem.
	 */
	public FilterAction[] getFilters() {
		ArrayList list = new ArrayList();
		Iterator it = actions.iterator();
		while (it.hasNext()) {
			Object action = it.next();
			if (action instanceof FilterAction) {
				list.add(action);
			}
		}
		return (FilterAction[])list.toArray(new FilterAction[0]);
	}
	

}
