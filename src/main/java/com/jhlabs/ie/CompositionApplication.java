/*
 * Runs the image editor on top of the generic Application: it builds the clipboard, the
 * configuration, the painting context, the actions, the CompositionController and the palette
 * dialogs, then picks a default brush. registerPlugin sorts plug-in objects by type into vectors
 * of filters, file formats, colormaps, brushes, tools and palettes, and registerPlugins() must
 * create those vectors before the constructor reads colormaps. The current tool and brush are kept
 * here, while colors and colormap live in the shared PaintingContext. New documents come from
 * files, the new-image dialog, the clipboard, drag and drop or a URL, and each one reaches the
 * screen through makeWindow. A marching ants thread repaints the selection only while the main
 * frame is active.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.jhlabs.app.Application;
import com.jhlabs.app.ApplicationAction;
import com.jhlabs.app.Checkable;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.app.Plugin;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.ie.ui.ColorChooser;
import com.jhlabs.ie.ui.ColormapChooser;
import com.jhlabs.ie.ui.LayerPanel;
import com.jhlabs.ie.ui.NewImageDialog;
import com.jhlabs.ie.ui.PaletteColorChooser;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.FilterContext;
import com.jhlabs.image.ImageUtils;
import com.jhlabs.image.LinearColormap;
import com.jhlabs.image.PaintingContext;
import com.jhlabs.image.SpectrumColormap;
import com.jhlabs.math.Function2D;
import com.jhlabs.math.ImageFunction2D;
import com.jhlabs.util.NameValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageFilter;
import java.awt.image.RasterOp;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * As a PropertyChangeListener, it sends colormap, brush and color events into the same setters the
 * UI calls directly.
 */
public class CompositionApplication extends Application implements FilterContext, PropertyChangeListener
{
	private ColorChooser colorChooser;
	private TextureChooser textureChooser;
	private ColormapChooser colormapChooser;
	private PaletteColorChooser paletteColorChooser;
	private JPanel toolProperties;
	private LayerPanel layerPanel;
	/**
	 * Static and shared by every instance; each construction replaces it, and
	 * NewFromClipboardAction reads it.
	 */
	public static Clipboard clipboard;
	private JPanel palettesPanel;
	private JPanel toolPropertiesPanel;
	/**
	 * Filled by registerPlugin; a format that offers sub-formats adds only those sub-formats, not
	 * itself.
	 */
	public Vector fileFormats;
	private Vector filters;
	private Vector pluginTools;
	private Vector pluginPalettes;
	private PreferencesDialog preferencesDialog;
	/**
	 * Holds the same object as the superclass field mainController, but keeps its concrete type.
	 */
	private CompositionController imageController;
	private Tool tool;
	private Object lastFilter;
	private DefaultListModel colormaps;
	private Brush brush;
	private Vector brushes;
	private PaintingContext paintingContext;
	/**
	 * At most one runs at a time: WindowWatcher starts it when the frame is activated and stops it
	 * when the frame is deactivated.
	 */
	private MarchingAntsThread marchingAntsThread;
	private Vector palettes = new Vector();
	private ResourceBundle imageResources;
	private NewFromClipboardAction newFromClipboardAction;

	/**
	 * Property names passed to changeSupport by setBrush and setTool.
	 */
	public final static String CURRENT_BRUSH_PROPERTY = "brush";
	public final static String CURRENT_TOOL_PROPERTY = "tool";

	
	public CompositionApplication()
	{
		this(null);
	}
	
	public CompositionApplication(Container container)
	{
		super(container);
        
		lastFilter = null;
        
		// Without access to the system clipboard, a private Clipboard is used, so copy and paste
		// then work only inside this program.
		try {
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (SecurityException se) {
			clipboard = new Clipboard("com.jhlabs.ie.clipboard");
		}

		// A failure is only printed and construction goes on, so later steps use whatever the
		// config managed to set up.
		try {
			loadConfigFile(getClass().getResourceAsStream("Config.xml"));
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		paintingContext = PaintingContext.getInstance();
		// firstElement throws if the list is empty; registerPlugins() prevents that by adding
		// three default colormaps when no colormap plug-in was found.
		paintingContext.setColormap((Colormap)colormaps.firstElement());

		// These are registered before makeMenuBar, so the menu bar built next can hold them.
		registerAction(new OpenURLAction());
		registerAction(newFromClipboardAction = new NewFromClipboardAction());
		registerAction(new TidyWindowsAction());

		makeMenuBar();

		// Assigned to both fields at once, so the superclass and this class use the same
		// controller.
		mainController = imageController = new CompositionController(this);

		// Palettes are made once the controller exists; the menu bar is then built again so that
		// it holds their show and hide items.
		registerPlugins(getStringListProperty("palettes", ""));
		// Each palette is wrapped in its own dialog and gets a toggle action keyed by its
		// component name, and that key is also its preferences key.
		for (Iterator i = pluginPalettes.iterator(); i.hasNext(); ) {
			Component palette = (Component)i.next();
			String key = palette.getName();
			registerAction(new ShowComponentAction(key, addPalette(palette, key, localize(key))));
		}
		// The texture chooser goes beside the palettes, where the program shows palettes.
		if (!pluginPalettes.isEmpty())
			registerAction(new ShowComponentAction("showTextures", addPalette(textureChooser = new TextureChooser(this), "showTextures", localize("showTextures"))));
		imageController.makeMenuBarAndToolBar();

		// With a brushes folder, makeDefaultBrushes puts SimpleBrush(5) first, so that brush
		// becomes the default.
		if (brushes.size() != 0) {
			setBrush((Brush)brushes.firstElement());
		}

		registerFileHandlers();
	}

	/**
	 * The watcher is attached before the frame is shown, so the first activation already starts
	 * the ants thread; tidyWindows(true) then lays out palettes using the saved visibility.
	 */
	protected void showMainFrame()
	{
		getFrame().addWindowListener(new WindowWatcher());
		super.showMainFrame();
		tidyWindows(true);
	}

	public CompositionController getCompositionController() 
	{
		return imageController;
	}

	/**
	 * The dialog is non-modal, cannot be resized and is hidden rather than disposed on close, so
	 * the same dialog can be shown again. The caller decides when to show it. The key becomes the
	 * component's name, which tidyWindows uses for its preferences lookup.
	 */
	public JDialog addPalette(Component palette, String key, String title) 
	{
		JPanel panel = null;

		JDialog dialog = new JDialog(getFrame(), title);
		
		// BEGIN dialog decorations		
		dialog.setResizable(false);

		// When the look and feel can draw window decorations, native ones are removed and it draws
		// a frame-style title bar itself.
		if(UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			dialog.setUndecorated(true);
			dialog.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
		}	
		// END dialog decorations
		
		dialog.getContentPane().add(palette);
		dialog.setModal(false);
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		dialog.pack();

		palette.setName(key);

		return dialog;
	}
	
	public void setPaletteVisible(Component comp, boolean b) 
	{
		comp.setVisible(b);
	}

	/**
	 * Stacks each shown palette window down the left edge (alignmentX 0.0) or the right edge (any
	 * other value), starting below the top screen inset. Example: top inset 20 and two left
	 * palettes 100 and 150 tall give y 20 and y 120. A right palette 200 wide on a 1920-wide
	 * screen with no right inset gets x 1720. Hidden windows are not moved and take no space. Each
	 * entry must be both a Palette and a Component.
	 */
	public void tidyWindows(boolean isStartUp)
	{ 
		GraphicsDevice screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		GraphicsConfiguration[] configs = screen.getConfigurations();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configs[0]);
		int maxWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

		int rightY = insets.top;
		int leftY = insets.top;
		Preferences prefs = null;
		try {
			prefs = Preferences.userNodeForPackage( getClass() );
		} catch (SecurityException e) {
			// prefs stays null in this case, and clearing the flag also keeps the loop below from
			// reading it.
			isStartUp = false; // disable shows from the prefs
		}
		Iterator i = pluginPalettes.iterator();		
		while(i.hasNext()) {
			Palette palette = (Palette) i.next();
			float align = ((Component)palette).getAlignmentX();
			
			Component window = SwingUtilities.getWindowAncestor( (Component)palette);
			// only do shown components 
			boolean isShown = false;
			if (isStartUp) {
				// At startup the saved visibility decides, and it defaults to shown; later the
				// window's actual visibility decides.
				isShown = prefs.getBoolean(palette.getName(), true);
			} else {
				isShown = window.isVisible();
			}
			if (isShown) {
				if (align == 0.0f) { // left
					window.setLocation(insets.left,leftY);
					leftY += window.getHeight();
				} else { // right
					window.setLocation(maxWidth-insets.right-window.getWidth(), rightY);
					rightY += window.getHeight();
				}
			}
		}
	}

	/**
	 * The plug-in's bundle is loaded on first use; keys it lacks fall back to the superclass
	 * lookup.
	 */
	public String localize(String key)
	{
		if (imageResources == null) {
			imageResources = ImageEditorPlugin.getDefault().getResourceBundle();
		}
		try {
			return imageResources.getString(key);
		} catch (MissingResourceException e) {
			return super.localize(key);
		}
	}

	protected String getSplashImage()
	{
		return "splash.jpg";
	}

	public void setPaintingContext(PaintingContext paintingContext)
	{
		this.paintingContext = paintingContext;
	}

	public PaintingContext getPaintingContext()
	{
		return paintingContext;
	}
	/**
	 * The old tool is deactivated before the switch, and the new one is activated only after
	 * listeners have been told. Without a tool properties panel, the tool's help text goes to the
	 * message line instead of a customizer dialog.
	 */
	public void setTool(Tool tool)
	{
		if (this.tool != null)
			this.tool.setActive(false);
		this.tool = tool;
		if (toolProperties != null)
			showToolCustomizer(tool);
		else
			showMessage(tool != null ? tool.getHelpText() : null);
		changeSupport.firePropertyChange(CURRENT_TOOL_PROPERTY, null, tool);
		if (tool != null)
			tool.setActive(true);
	}

	public Tool getTool()
	{
		return tool;
	}

	/**
	 * Holding Control while painting uses the background color instead of the foreground.
	 */
	public int getPaintColor(MouseEvent e) 
	{
		return e.isControlDown() ? getBgColor() : getFgColor();
	}
	
	/**
	 * Colors are packed ARGB ints stored in the painting context, so every user of that context
	 * sees the change.
	 */
	public void setFgColor(int color) 
	{
		paintingContext.setFgColor( color );
	}

	public int getFgColor() 
	{
		return paintingContext.getFgColor();
	}
	
	public void setBgColor(int color) 
	{
		paintingContext.setBgColor( color );
	}

	public int getBgColor() 
	{
		return paintingContext.getBgColor();
	}
	
	public void setColormap(Colormap colormap)
	{
		paintingContext.setColormap(colormap);
	}

	public Colormap getColormap()
	{
		return paintingContext.getColormap();
	}

	/**
	 * Lists every layer of every open document, in document order and then layer order, each named
	 * "document/layer".
	 */
	public Iterator getImages()
	{
		Vector layers = new Vector();
		Enumeration e = getDocuments();
		while (e.hasMoreElements()) {
			CompositionDocument doc = (CompositionDocument)e.nextElement();
			Vector layerVector = doc.getComposition().getLayers();
			for ( int i = 0; i < layerVector.size(); i++ ) {
				Layer layer = (Layer)layerVector.get(i);
				layers.addElement(new NameValue(doc.toString()+"/"+layer.getName(), layer));
			}
		}

		return layers.iterator();
	}
	
	public void setColormaps(DefaultListModel colormaps)
	{
		this.colormaps = colormaps;
	}

	public DefaultListModel getColormaps()
	{
		return colormaps;
	}

	/**
	 * Listeners receive the previous brush as the old value.
	 */
	public void setBrush(Brush brush)
	{
		Brush oldBrush = this.brush;
		this.brush = brush;
		changeSupport.firePropertyChange(CURRENT_BRUSH_PROPERTY, oldBrush, brush);
	}

	public Brush getBrush()
	{
		return brush;
	}
	
	public void setBrushes(Vector brushes)
	{
		this.brushes = brushes;
	}
	
	public Vector getBrushes()
	{
		return brushes;
	}

	/**
	 * The folder comes from the brushesFolder property, defaulting to "brushes"; if that does not
	 * exist, "brushes" under the working directory is tried. SimpleBrush(5) is added once, before
	 * the first entry, and only when the folder has entries. Only files ending in ".xml", in any
	 * case (for example "Soft.XML"), are passed to BrushReader. Any exception ends loading
	 * silently but keeps the brushes already added. brushes must already exist.
	 */
	public void makeDefaultBrushes()
	{
		try {
			File brushesFolder = new File(getProperty("brushesFolder", "brushes"));
			if (!brushesFolder.exists())
				brushesFolder = new File(System.getProperty("user.dir"), "brushes");
			if (brushesFolder.exists()) {
				String[] files = brushesFolder.list();
				for (int i = 0; i < files.length; i++) {
					if (i == 0)
						brushes.addElement(new SimpleBrush(5));
					File file = new File(brushesFolder, files[i]);
					String name = file.getPath();
					int suffixIndex = name.lastIndexOf('.');
					String suffix = suffixIndex < 0 ? "" : name.substring(suffixIndex).toLowerCase();
					if (suffix.equals(".xml")) {
						FileInputStream inputStream = new FileInputStream(file);
						try {
							Vector newBrushes = BrushReader.readBrushes(brushesFolder, inputStream);
							if (newBrushes != null) {
								Iterator it = newBrushes.iterator();
								while (it.hasNext())
									brushes.addElement(it.next());
							}
						} finally {
							// Closed in finally, so a file that fails to parse does not leave its
							// stream open.
							inputStream.close();
						}
					}
				}
			}
		} catch (Exception exception) {
		}
	}
	
	public Enumeration getDocuments()
	{
		return imageController.getDocuments();
	}

	/**
	 * Linear search by document number; returns null when no open document matches.
	 */
	public CompositionDocument getCompositionDocumentByID( int documentID )
	{
		for ( Enumeration documents = getDocuments(); documents.hasMoreElements(); )
		{
			CompositionDocument document = (CompositionDocument)documents.nextElement();
			if ( document.getDocumentNumber() == documentID )
				return document;
		}
		return null;
	}

	public Vector getPluginTools()
	{
		return pluginTools;
	}

	public void setLastFilter(Object lastFilter)
	{
		this.lastFilter = lastFilter;
	}

	public Object getLastFilter()
	{
		return lastFilter;
	}

	/**
	 * A "color" event carries a Color and sets the foreground as ARGB; other property names are
	 * ignored.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		String propertyName = event.getPropertyName();
		if( "colormap".equals(propertyName) ) {
			setColormap((Colormap)event.getNewValue());
		} else if ("brush".equals(propertyName)) {
			setBrush((Brush)event.getNewValue());
		} else if ("color".equals(propertyName)) {
			setFgColor(((Color)event.getNewValue()).getRGB());
		}
	}

	/**
	 * A Plugin is added to the plug-in list and then also sorted by type, where the first matching
	 * type wins. Vectors and arrays are unpacked recursively, so nested lists work. Anything
	 * unmatched goes to the superclass. The target vectors must already exist.
	 */
	public void registerPlugin(Object plugin)
	{
		if (plugin instanceof Plugin)
			addPlugin((Plugin)plugin);
		if (plugin instanceof ImageFilter)
			filters.addElement(plugin);
		else if (plugin instanceof BufferedImageOp)
			filters.addElement(plugin);
		else if (plugin instanceof RasterOp)
			filters.addElement(plugin);
		else if (plugin instanceof FileFormat) {
			Enumeration e = ((FileFormat)plugin).getSubFileFormats();
			if (e != null) {
				while (e.hasMoreElements())
					fileFormats.addElement(e.nextElement());
			} else {
				fileFormats.addElement(plugin);
			}
		}
		else if (plugin instanceof Colormap)
			colormaps.addElement(plugin);
		else if (plugin instanceof Brush)
			brushes.addElement(plugin);
		else if (plugin instanceof Tool)
			pluginTools.addElement(plugin);
		else if (plugin instanceof Palette)
			pluginPalettes.addElement(plugin);
		else if (plugin instanceof Vector) {
			for (Enumeration e = ((Vector)plugin).elements(); e.hasMoreElements(); )
				registerPlugin(e.nextElement());
		} else if (plugin instanceof Object[]) {
			Object[] a = (Object[])plugin;
			for (int i = 0; i < a.length; i++)
				registerPlugin(a[i]);
		} else
			super.registerPlugin( plugin );
	}

	/**
	 * Each call creates fresh collections, dropping earlier registrations. Folder brushes are
	 * loaded first, so they come before brush plug-ins. Filters and file formats are registered
	 * before the superclass's own plug-ins.
	 */
	public void registerPlugins()
	{
		filters = new Vector();
		fileFormats = new Vector();
		pluginTools = new Vector();
		pluginPalettes = new Vector();
		colormaps = new DefaultListModel();
		brushes = new Vector();
		makeDefaultBrushes();

		registerPlugins(getStringListProperty("filters", ""));
		registerPlugins(getStringListProperty("fileFormats", ""));

		super.registerPlugins();

		// Defaults are added only when no colormap plug-in was registered: a linear map, a
		// white-to-black linear map and a spectrum.
		if (colormaps.size() == 0) {
			colormaps.addElement(new LinearColormap());
			colormaps.addElement(new LinearColormap( 0xFFFFFFFF, 0xFF000000 ));
			colormaps.addElement(new SpectrumColormap());
		}
	}
	public Vector getFilters()
	{
		return filters;
	}

	public String getApplicationName()
	{
		return Messages.getString("CompositionApplication_Image_Editor"); //$NON-NLS-1$
	}

	/**
	 * An OutOfMemoryError is first reported to the user with the file name and then rethrown; an
	 * IOException propagates unchanged.
	 */
	public Document readDocument(File file) throws IOException
	{
		Document doc = new CompositionDocument(this);
		try {
			doc.readFile(file);
			return doc;
		} catch ( OutOfMemoryError oome ) {
			reportException( MessageFormat.format( Messages.getString("CompositionApplication_An_error_occurred_while_trying_to_read_the_image"), //$NON-NLS-1$
					file.getName()), Messages.getString("CompositionApplication_Cannot_Read_Image"), oome ); //$NON-NLS-1$
			throw oome;
		}
	}

	/**
	 * Every document gets the shared controller. Each Toolbox palette in turn is set on the
	 * window, so the last one in the list wins. The window is registered before it is shown, and
	 * when complete is false it stays hidden.
	 */
	public DocumentWindow makeWindow(Document doc, Object object, boolean complete, Container content)
	{
		doc.setController( imageController );
		DocumentWindow dw = imageController.makeDocumentWindow( doc, content );
		// The desktop's Toolbox palette serves every window; the plug-in sets a toolbox of its own.
		for (Iterator i = pluginPalettes.iterator(); i.hasNext(); ) {
			Object palette = i.next();
			if (palette instanceof Toolbox)
				dw.setToolbox( (Toolbox)palette );
		}

		addWindow( dw );
		if ( complete )
			dw.setVisible( true );

		return dw;
	}

	/**
	 * The dialog starts at 256 by 256, and a cancel returns null and creates nothing. A background
	 * choice of 1 keeps the opaque white default.
	 */
	public void doNew()
	{
		NewImageDialog dialog = new NewImageDialog(getFrame(), 256, 256);
		Dimension size = dialog.showDialog();
		if (size == null)
			return;
		int bg = 0xFFFFFFFF;
		// 0 = transparent, 2 = current background color, otherwise white
		switch ( dialog.getBackground() )
		{
			case 0: bg = 0x00000000; break;
			case 2: bg = getBgColor(); break;
		}
		CompositionDocument doc = new CompositionDocument(this, size.width, size.height, bg);
		makeWindow(doc, null);
	}
	
	/**
	 * The image is converted to ARGB before the document is made. A transferable without image
	 * data is ignored, and failures are only printed.
	 */
	public void newImageFromTransferable(Transferable transferable) 
	{
		if (transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			try {
					BufferedImage image;
					image = ImageUtils.convertImageToARGB((Image)transferable.getTransferData(DataFlavor.imageFlavor));
					makeWindow(new CompositionDocument(this, image), null);
			} catch (UnsupportedFlavorException flavorException) {
				flavorException.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Any failure, from the download or from the conversion, is shown to the user with the
	 * exception's message.
	 */
	public void newImageFromURL(URL url) 
	{
		try 
		{
				BufferedImage image = ImageIO.read(url);
				makeWindow( new CompositionDocument(this, ImageUtils.convertImageToARGB(image)), null);
		} catch (Exception e) {
			JOptionPane.showMessageDialog( getDialogParent(), 
					MessageFormat.format( Messages.getString("CompositionApplication_The_image_could_not_be_download"), new Object[]{ e.getMessage( )} ), //$NON-NLS-1$
					Messages.getString("CompositionApplication_Can_not_open_URL"), JOptionPane.PLAIN_MESSAGE ); //$NON-NLS-1$
		}
	}

	/**
	 * The dialog is created on first use and reused afterwards.
	 */
	public void doPreferences()
	{
		if (preferencesDialog == null)
			preferencesDialog = new PreferencesDialog(this);
		preferencesDialog.setVisible(true);
	}

	private Hashtable toolDialogs = new Hashtable();
	private Component currentToolCustomizer;
	
	/**
	 * Each call builds a new dialog around the tool's customizer, after binding the customizer to
	 * the tool through setObject. Any exception is ignored, so a missing tool or customizer shows
	 * nothing. The busy cursor is reset on every path.
	 */
	public void showToolCustomizer(Tool tool)
	{
		JDialog dialog = null;
		if (dialog == null) {
			try {
				busyCursor(true);
				Component comp = tool.getCustomizer();
				if (comp != null) {
					((Customizer)comp).setObject(tool);
					dialog = addPalette(comp, "showToolProperties", tool.getToolTipText());
				}
			} catch (Exception ignore) {
			}
		}

		if (dialog != null) {		
			setDialogLocation(dialog);
			dialog.setVisible(true);
		}
		
		busyCursor(false);
	}
	
	/**
	 * Positions a dialog relative to the active Eclipse workbench window; outside Eclipse the
	 * dialog keeps its place.
	 * 
	 * @param dialog the dialog to position
	 */
	private void setDialogLocation(final JDialog dialog) {
		if (!PlatformUI.isWorkbenchRunning())
			return;
        // syncExec runs the block on the SWT UI thread and waits for it. Example: a shell at (100,
        // 80) puts the dialog at (150, 130).
        Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Point p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getLocation();
				dialog.setLocation(p.x + 50, p.y + 50);
			}			
		});        
	}

	/**
	 * Returns null when no layers exist or the user cancels. Otherwise the chosen layer's image is
	 * wrapped in an ImageFunction2D.
	 */
	public Function2D chooseFunction2D() {
		Vector layers = new Vector();
		Vector layerObjects = new Vector();
		Enumeration e = getDocuments();
		while (e.hasMoreElements()) {
			CompositionDocument doc = (CompositionDocument)e.nextElement();
			Vector layerVector = doc.getComposition().getLayers();
			for ( int i = 0; i < layerVector.size(); i++ ) {
				Layer layer = (Layer)layerVector.get(i);
				// TODO: shouldn't hardcode the slash separator
				layers.addElement(doc.toString() + "/" + layer.getName());
				layerObjects.addElement(layer);
			}
		}
		Object[] values = new Object[layers.size()];
		layers.copyInto(values);
		if (values.length == 0)
			return null;
		Object selectedValue = JOptionPane.showInputDialog(getFrame(), Messages.getString("CompositionApplication_Choose_an_image"), Messages.getString("CompositionApplication_Image"), //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.QUESTION_MESSAGE, null, values, values[0]);
		if (selectedValue != null) {
			// the dialog returns the chosen name; look up the matching layer
			BufferedImage image = ((Layer)layerObjects.get(layers.indexOf(selectedValue))).getImage();
			return new ImageFunction2D(image, 2, false);
		}
		return null;
	}

	/**
	 * Offers the same layer list as chooseFunction2D, but returns the raw image; it returns null
	 * when there are no layers or the user cancels.
	 */
	public Image chooseImage()
	{
		Vector layers = new Vector();
		Vector layerObjects = new Vector();
		Enumeration e = getDocuments();
		while (e.hasMoreElements()) {
			CompositionDocument doc = (CompositionDocument)e.nextElement();
			Vector layerVector = doc.getComposition().getLayers();
			for ( int i = 0; i < layerVector.size(); i++ ) {
				Layer layer = (Layer)layerVector.get(i);
				// TODO: shouldn't hardcode the slash separator
				layers.addElement( doc.toString() + "/" + layer.getName());
				layerObjects.addElement(layer);
			}
		}
		Object[] values = new Object[layers.size()];
		layers.copyInto(values);
		if (values.length == 0)
			return null;
		Object selectedValue = JOptionPane.showInputDialog(getFrame(), Messages.getString("CompositionApplication_Choose_an_image"), Messages.getString("CompositionApplication_Image"), //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.QUESTION_MESSAGE, null, values, values[0]);
		if (selectedValue != null) {
			// the dialog returns the chosen name; look up the matching layer
			return ((Layer)layerObjects.get(layers.indexOf(selectedValue))).getImage();
		}
		return null;
	}

	public void doAbout()
	{
		// The title comes from the aboutTitle pattern, filled with the application name and
		// version; the splash image serves as the dialog's icon.
		Object[] arguments = { getApplicationName(), getApplicationVersion() };
		String title = MessageFormat.format(commonResources.getString("aboutTitle"), arguments);

		ImageIcon icon = new ImageIcon(getClass().getResource(getSplashImage()));
		JOptionPane.showMessageDialog(getDialogParent(), icon, title, JOptionPane.PLAIN_MESSAGE);
	}

	/** DropTargetListener interface */
	public void dragEnter(DropTargetDragEvent e) 
	{
		// Image data is accepted as a copy; other data is left to the superclass.
		if (e.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			e.acceptDrag(DnDConstants.ACTION_COPY);
		} else
        	super.dragEnter(e);
    }
    
    public void dragOver(DropTargetDragEvent e) 
    {
	    if (e.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			e.acceptDrag(DnDConstants.ACTION_COPY);
	    } else
		    super.dragOver(e);
	}
	
	/**
	 * Image drops are accepted before the data is read. The finally block signals completion on
	 * every path and ignores any error from that call.
	 */
	public void drop(DropTargetDropEvent e) 
	{
		try 
		{
			Transferable tr = e.getTransferable();
			if (tr.isDataFlavorSupported(DataFlavor.imageFlavor)) {            
				//open image
				e.acceptDrop(DnDConstants.ACTION_COPY);
				newImageFromTransferable(tr);
			} else {
				super.drop(e);
			}
		} catch (Exception ex) { ex.printStackTrace();
		} finally {
			try {
				e.getDropTargetContext().dropComplete(true);
			} catch (Exception ex) {;}
		}		
	}	

	/**
	 * On activation it starts an ants thread if none is running and refreshes which commands are
	 * enabled. On deactivation it stops the thread, and the next activation starts a new one.
	 */
	class WindowWatcher extends WindowAdapter
	{
		public void windowActivated(WindowEvent e)
		{ 
			if (marchingAntsThread == null) {
				marchingAntsThread = new MarchingAntsThread();
				marchingAntsThread.start();
			}
			imageController.enableCommands();
			// isEnabled is overridden to query the clipboard, so passing its result back updates
			// the action's stored state.
			newFromClipboardAction.setEnabled( newFromClipboardAction.isEnabled() ); // sets it enabled if available
		}

		public void windowDeactivated(WindowEvent e)
		{
			if (marchingAntsThread != null)
				marchingAntsThread.finish();
			marchingAntsThread = null;
		}
	}
	
	/**
	 * Repaints the marching ants of the current composition view until finish is called. finished
	 * is volatile so that a flag set on another thread is seen by this loop. finish does not
	 * interrupt the sleep, so one more interval may pass before the thread ends; an interrupt ends
	 * it at once.
	 */
	public class MarchingAntsThread extends Thread
	{
		private volatile boolean finished;
        
		public void finish()
		{
			finished = true;
		}

		public void run()
		{
			try {
				while (!finished ) {
					DocumentWindow currentWindow = Application.getInstance().getCurrentDocumentWindow();
					// Ants are painted only when the current window is also the editor's current
					// window; the desktop program has no editor, only its current window.
					if ( (currentWindow instanceof CompositionWindow) && (!PlatformUI.isWorkbenchRunning() ||
							currentWindow.equals( IMEInterface.getDefault().getCurrentEditorDocumentWindow() ))) {
						CompositionView view = ((CompositionWindow)currentWindow).getCompositionView();
						if (view != null) { // check for non-null view
							view.paintMarchingAnts();
						}
					}
					// The pause length comes from IMEInterface, which is given 500.
					Thread.sleep(IMEInterface.getDefault().getMarchingAntsInterval(500));
				} // end finished while loop
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * The plug-in object is created with its progress dialog turned off before StartThread runs
	 * with the arguments.
	 */
	public static void main(String[] args)
	{
		new ImageEditorPlugin(null).setShowProgressDialog(false);
		new StartThread(args).start();
	}
	
	/**
	 * Lays out the palettes by their current visibility rather than by saved preferences.
	 */
	class TidyWindowsAction extends ApplicationAction
	{
		public TidyWindowsAction()
		{
			super("tidyWindows");
		}

		public void actionPerformed(ActionEvent event)
		{
			tidyWindows(false);
		}
	}
	
	/**
	 * Sets its component's starting visibility from the preference stored under its name,
	 * defaulting to shown. Each toggle flips the visibility and saves it, and the check mark
	 * mirrors that visibility. Without preferences access, the component is simply shown.
	 */
	class ShowComponentAction extends ApplicationAction implements Checkable
	{
		private String name;
		private Component component;

		public ShowComponentAction( String name, Component component )
		{
			super(name, commonResources);
			this.component = component;
			this.name = name;
			try {
				component.setVisible( Preferences.userNodeForPackage( getClass() ).getBoolean( name, true ));				
			} catch (SecurityException e) {
				component.setVisible(true);
			}
		}

		public void actionPerformed(ActionEvent event)
		{
			component.setVisible(!component.isVisible());
			try {
				Preferences.userNodeForPackage( getClass() ).putBoolean(name, isChecked());
			} catch (SecurityException e) {
			}
		}

		public boolean isChecked()
		{
			return component.isVisible();
		}
	}
	
	/**
	 * Enabled only while the clipboard holds image data; actionPerformed checks again, since the
	 * contents may change between the check and the action.
	 */
	class NewFromClipboardAction extends ApplicationAction
	{
		public NewFromClipboardAction()
		{
			super("newFromClipboard");
		}
		
		public boolean isEnabled() {
			if (clipboard != null) {
				Transferable  t = clipboard.getContents(this);
				if (t != null && t.isDataFlavorSupported(DataFlavor.imageFlavor))
					return true;
				else
					return false;
			}
			return false;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			Transferable t = clipboard.getContents(this);         
			if ( t != null && t.isDataFlavorSupported(DataFlavor.imageFlavor))
				newImageFromTransferable(t);            
		}
	}
	
	/**
	 * A cancel returns null and does nothing. A malformed URL gets its own message here, and
	 * download failures are handled in newImageFromURL.
	 */
	class OpenURLAction extends ApplicationAction 
	{
		public OpenURLAction() 
		{
			super("openURL");
		}
		
		public void actionPerformed(ActionEvent event) 
		{
			String url = JOptionPane.showInputDialog(Messages.getString("CompositionApplication_Enter_a_URL")); //$NON-NLS-1$
			if(url != null) {
				try {
					newImageFromURL( new URL(url) );
				} catch (MalformedURLException e) {
					JOptionPane.showMessageDialog( getDialogParent(), 
							Messages.getString("CompositionApplication_The_URL_is_not_valid"), //$NON-NLS-1$
							Messages.getString("CompositionApplication_Can_not_open_URL"), JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$
				}
			}
		}
	}
}
