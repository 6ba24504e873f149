/*
 * Builds a palette panel whose menu and drop target fill a ColorSwatches grid with a new set of
 * colors. Menu choices go through actionPerformed either to the web palette or to doLoadFromImage,
 * which reduces the current document's active image to at most 216 colors with an octree
 * quantizer. Drops go through drop to loadFromGradient for a colormap, or to loadFromFile for a
 * single text file. The text format is one "r g b" line per color, written by doSave and read by
 * parsePalette. The application is set by the first constructor or by startup, and must be present
 * before an image or file load, because those loads use it for the document, the file and the
 * error dialog's frame.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.Palette;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.ColormapTransferable;
import com.jhlabs.image.OctTreeQuantizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PaletteColorChooser extends JPanel implements Palette, ActionListener, DropTargetListener {
	private CompositionApplication application;
	public ColorSwatches colorSwatches;
	private JMenuItem loadItem, saveItem, loadGradientItem, loadImageItem;
	private JMenuItem webItem;
	
	/**
	 * Delegates to the no-argument constructor to build the UI, then keeps the application; the
	 * no-argument form leaves the application null until startup.
	 */
	public PaletteColorChooser( CompositionApplication application ) {
		this();
		this.application = application;
	}
	
	public PaletteColorChooser() {
		setLayout( new BorderLayout() );
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu( Messages.getString( "PaletteColorChooser_menu_Colors" ) ); //$NON-NLS-1$
		menu.setIcon( new ImageIcon( getClass().getResource( "menu.png" ) ) ); //$NON-NLS-1$
		menuBar.add( menu );
		menu.add( webItem = new JMenuItem( Messages.getString( "PaletteColorChooser_menuItem_Web_Palette" ) ) ); //$NON-NLS-1$
		menu.add( loadImageItem = new JMenuItem( Messages.getString( "PaletteColorChooser_menuItem_Load_From_Image" ) ) ); //$NON-NLS-1$
		webItem.addActionListener( this );
		loadImageItem.addActionListener( this );
		add( menuBar, BorderLayout.NORTH );
		add( colorSwatches = new ColorSwatches() );
		add( colorSwatches, BorderLayout.CENTER );
		// Drops onto the swatches are sent to this panel's drop method; the other drag listener
		// methods below ignore drag progress.
		new DropTarget( colorSwatches, this );
	}
	
	public void startup( Application application ) {
		this.application = (CompositionApplication)application;
	}

	public void shutdown() {
	}
	
	/**
	 * Reads up to 256 lines and keeps each line that starts with three integers; a line with fewer
	 * tokens or a non-number is skipped and takes no slot, and tokens after the third are ignored.
	 * Each value is masked to its low 8 bits, so 300 becomes 44 and -1 becomes 255. The result is
	 * trimmed to the number of colors found, so it can be empty.
	 */
	public Color[] parsePalette( BufferedReader reader ) throws IOException {
		int i = 0;
		Color[] p = new Color[256];
		String line;
		while ( i < 256 && (line = reader.readLine()) != null ) {
			StringTokenizer t = new StringTokenizer( line );
			try {
				int r = Integer.parseInt( t.nextToken() ) & 255;
				int g = Integer.parseInt( t.nextToken() ) & 255;
				int b = Integer.parseInt( t.nextToken() ) & 255;
				p[i] = new Color( 0xff000000 | (r << 16) | (g << 8) | b );
				i++;
			} catch ( NumberFormatException e ) {
			} catch ( NoSuchElementException e ) {
			}
		}
		Color[] p2 = new Color[i];
		System.arraycopy( p, 0, p2, 0, i );
		return p2;
	}
	
	/**
	 * A null file does nothing. A read error or an empty palette leaves the swatches unchanged and
	 * shows an error dialog over the application's frame.
	 */
	private void loadFromFile( File file ) {
		Color[] p;
		if ( file != null ) {
			try {
				BufferedReader reader = new BufferedReader( new FileReader( file ) );
				try {
					p = parsePalette( reader );
				} finally {
					reader.close();
				}
				// A file with no color line is no palette.
				if ( p.length == 0 )
					throw new IOException();
				colorSwatches.setPalette( p );
			} catch ( Exception e ) {
				JOptionPane.showMessageDialog( application.getFrame(), Messages.getString( "PaletteColorChooser_message_Can_not_read_file" ), Messages.getString( "PaletteColorChooser_Error" ), JOptionPane.ERROR_MESSAGE );
			}
		}
	}

	private void doLoad() {
		File file = application.getFileToOpen();
		if ( file != null ) {
			loadFromFile( file );
		}
	}
	
	/**
	 * Writes each swatch as decimal red, green and blue separated by spaces, one line per color,
	 * which is the form parsePalette reads back; alpha is not written.
	 */
	private void doSave() {
		File file = application.getFileToSave();
		if ( file != null ) {
			try {
				PrintWriter writer = new PrintWriter( new FileWriter( file ) );
				Color[] p = colorSwatches.getPalette();
				for ( int i = 0; i < p.length; i++ ) {
					int rgb = p[i].getRGB();
					writer.println( ""+((rgb >> 16) & 0xff)+" "+((rgb >> 8) & 0xff)+" "+(rgb & 0xff) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				writer.close();
			} catch ( IOException e ) {
				JOptionPane.showMessageDialog( application.getFrame(), Messages.getString( "PaletteColorChooser_message_Can_not_save_file" ), Messages.getString( "PaletteColorChooser_Error" ), JOptionPane.ERROR_MESSAGE );
			}
		}
	}
	
	private void doWebPalette() {
		colorSwatches.setWebPalette();
	}

	/**
	 * Samples the colormap at 216 evenly spaced positions from 0 to 1: i = 0 gives 0, i = 107
	 * gives about 0.498 and i = 215 gives exactly 1. A null colormap leaves the swatches
	 * unchanged.
	 */
	private void loadFromGradient( Colormap colormap ) {
		Color[] p = new Color[216];
		if ( colormap != null ) {
			for ( int i = 0; i < 216; i++ )
				p[i] = new Color( colormap.getColor( i / 215.0f ) );
			colorSwatches.setPalette( p );
		}
	}
	
	private void doLoadFromImage() {
		Color[] p = new Color[216];
		OctTreeQuantizer q = new OctTreeQuantizer();
		CompositionDocument document = (CompositionDocument)application.getCurrentDocument();
		// Nothing happens when no document is open.
		if ( document != null ) {
			BufferedImage image = document.getComposition().getActiveImage();
			// The image is read one row at a time into a buffer one row wide, and each row is fed
			// to the quantizer, which is set up for 216 colors.
			int[] pixels = new int[image.getWidth()];
			q.setup( 216 );
			for ( int y = 0; y < image.getHeight(); y++ ) {
				image.getRGB( 0, y, image.getWidth(), 1, pixels, 0, pixels.length );
				q.addPixels( pixels, 0, pixels.length );
			}
			// The table can hold fewer than 216 colors; when it holds 10, slots 10 to 215 are
			// filled with black, so the palette set here has 216 entries.
			int[] table = q.buildColorTable();
			int n = Math.min( 216, table.length );
			for ( int i = 0; i < n; i++ )
				p[i] = new Color( table[i] );
			for ( int i = n; i < 216; i++ )
				p[i] = Color.black;
			colorSwatches.setPalette( p );
		}
	}
		
	/**
	 * Dispatches by comparing the event source with the menu item fields.
	 */
	public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if ( source == loadItem ) {
			doLoad();
		} else if ( source == saveItem ) {
			doSave();
		} else if ( source == webItem ) {
			doWebPalette();
		} else if ( source == loadImageItem ) {
			doLoadFromImage();
		}
	}

	/**
	 * Returns a fixed, untranslated identifier rather than a message string.
	 */
	public String getName() {
		return "showSwatches"; //$NON-NLS-1$
	}

	/**
	 * Colormaps are taken before file lists. A file drop loads only when exactly one file is
	 * dropped. The drop is completed once its data is read; any exception completes it as failed.
	 */
	public void drop( DropTargetDropEvent event ) {
		try {
			Transferable transferable = event.getTransferable();
			if ( transferable.isDataFlavorSupported( ColormapTransferable.COLORMAP_FLAVOR ) ) {
				event.acceptDrop( DnDConstants.ACTION_COPY );
				DropTargetContext context = event.getDropTargetContext();
				Colormap colormap = (Colormap)transferable.getTransferData( ColormapTransferable.COLORMAP_FLAVOR );
				loadFromGradient( colormap );
				context.dropComplete( true );
			}
    		else if ( transferable.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ) {
    			// A list of several files is accepted and completed as successful, but it loads
    			// nothing.
    			event.acceptDrop( DnDConstants.ACTION_COPY );
				Collection files = (Collection)transferable.getTransferData( DataFlavor.javaFileListFlavor );
				if ( files.size() == 1 ) {
					loadFromFile( (File)files.iterator().next() );
				}
				event.dropComplete( true );
			}
		} catch ( Exception e ) {
			event.dropComplete( false );
		}
	}

	public void dragEnter( DropTargetDragEvent dtde ) {
	}

	public void dragExit( DropTargetEvent dte ) {
	}

	public void dragOver( DropTargetDragEvent dtde ) {
	}

	public void dropActionChanged( DropTargetDragEvent dtde ) {
	}

}
