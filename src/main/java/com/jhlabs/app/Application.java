package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The application: it holds the configuration read from Config.xml, the plugins, the document
 * windows and the current document, and it is the last ActionHandler of every controller's chain,
 * so actions that no controller knows (new, open, quit, about, preferences) are found here.
 * <p>
 * In the desktop program the application owns a main frame with a desktop pane for the document
 * windows, a menu bar and tool bar built from the configuration, and a status line; the frame is
 * made on the first call of getFrame(). A subclass embedded in a host overrides getFrame (and the
 * splash screen and message display) so that no frame of its own is ever made; every part of the
 * frame is then left out.
 * <p>
 * The configuration file is XML:
 * <pre>
 * &lt;config&gt;
 *   &lt;property name="brushesFolder" value="brushes"/&gt;
 *   &lt;list name="filters"&gt;&lt;item&gt;class name&lt;/item&gt;...&lt;/list&gt;
 *   &lt;menubar&gt;
 *     &lt;menu name="fileMenu" mnemonic="F"&gt;
 *       &lt;item name="open" shortcut="O" mnemonic="O"/&gt;
 *       &lt;separator/&gt;
 *       &lt;item name="(export)"/&gt;
 *     &lt;/menu&gt;
 *   &lt;/menubar&gt;
 *   &lt;toolbar&gt;&lt;item name="save"/&gt;&lt;separator/&gt;...&lt;/toolbar&gt;
 * &lt;/config&gt;
 * </pre>
 * Names are action names (menus: resource keys); a name in parentheses is a special item that the
 * controller fills in. A shortcut letter is used with the platform's menu modifier key.
 */
public abstract class Application extends ActionHandler implements DropTargetListener
{
	/** Above 0, the framework prints what it does and the stack traces of reported errors. */
	public static int debugLevel = 0;

	/** The separator in a menu; menus recognise it by identity. */
	public static final MenuItemTag SEPARATOR = new MenuItemTag( "-", (char)0, (char)0 );

	/**
	 * Set once, by the first application made, and never cleared; later applications do not
	 * replace it.
	 */
	private static Application instance;

	/** The menu bar described by the configuration file. */
	public MenuBarTag menuBarConfig;
	/** The tool bar described by the configuration file: action names, null for a separator. */
	public Vector toolbarItems;
	/** Whether files are chosen with a JFileChooser rather than the platform's file dialog. */
	public boolean useFileChooser = true;
	/** The controller of the documents this application makes. */
	public DocumentController mainController;

	protected ResourceBundle commonResources;
	protected PropertyChangeSupport changeSupport;

	private JFrame frame;
	private JDesktopPane desktopPane;
	private JLabel statusLabel;
	private JProgressBar progressBar;
	private JWindow splashWindow;
	private JFileChooser fileChooser;

	private Hashtable properties = new Hashtable();
	private Hashtable listProperties = new Hashtable();
	private Vector plugins = new Vector();
	private Vector pluginActions = new Vector();
	private Vector windows = new Vector();
	private DocumentWindow currentWindow;
	private Document currentDocument;

	/**
	 * @param container not used: every caller passes null, and the desktop pane goes into the
	 * application's own main frame
	 */
	public Application( Container container )
	{
		// The first application made is the one the framework reaches through getInstance.
		if ( instance == null )
			instance = this;
		changeSupport = new PropertyChangeSupport( this );
		// This has to come before registerActions, since each action built there is handed these
		// resources.
		commonResources = ImageEditorPlugin.getDefault().getResourceBundle();

		// This runs before any subclass constructor body, so an override of getSplashImage cannot
		// rely on fields the subclass sets.
		showSplashScreen();
		registerActions();
	}

	public static Application getInstance()
	{
		return instance;
	}

	/**
	 * Registers the actions that do not depend on a document.
	 */
	protected void registerActions()
	{
		registerAction( new NewAction() );
		registerAction( new OpenAction() );
		registerAction( new QuitAction() );
		registerAction( new AboutAction() );
		registerAction( new PreferencesAction() );
	}


	//-------------------------------------------------------------------------
	// What subclasses supply

	public abstract String getApplicationName();

	/**
	 * Reads a file into a new document.
	 */
	public abstract Document readDocument( File file ) throws IOException;

	/**
	 * Makes a window for the document and adds it to the application.
	 *
	 * @param complete whether the window is also shown
	 * @param content the container the window's contents go into, or null for a window of its own
	 */
	public abstract DocumentWindow makeWindow( Document doc, Object object, boolean complete, Container content );

	public abstract void doNew();

	public abstract void doAbout();

	public abstract void doPreferences();

	/**
	 * The name of the splash image resource, next to the application's class.
	 */
	protected abstract String getSplashImage();


	//-------------------------------------------------------------------------
	// Configuration

	/**
	 * Reads the configuration file, then registers the plugins it names.
	 */
	public void loadConfigFile( InputStream in ) throws Exception
	{
		org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in );
		// The caller's stream is always closed here once parsing succeeds.
		in.close();

		NodeList nodes = xml.getDocumentElement().getChildNodes();
		for ( int i = 0; i < nodes.getLength(); i++ )
		{
			// Text, white space and comments between elements are skipped; only elements count.
			if ( !(nodes.item( i ) instanceof Element) )
				continue;
			Element element = (Element)nodes.item( i );
			String tag = element.getTagName();
			if ( tag.equals( "property" ) )
			{
				// A missing attribute reads as an empty string, and a later property of the same
				// name replaces an earlier one.
				properties.put( element.getAttribute( "name" ), element.getAttribute( "value" ) );
			}
			else if ( tag.equals( "list" ) )
			{
				Vector list = new Vector();
				// Items are found at any depth under the list, in document order.
				NodeList items = element.getElementsByTagName( "item" );
				for ( int j = 0; j < items.getLength(); j++ )
					list.addElement( items.item( j ).getTextContent().trim() );
				listProperties.put( element.getAttribute( "name" ), list );
			}
			else if ( tag.equals( "menubar" ) )
			{
				// A second menubar element replaces the first rather than adding to it.
				menuBarConfig = new MenuBarTag();
				readMenu( element, menuBarConfig );
			}
			else if ( tag.equals( "toolbar" ) )
			{
				toolbarItems = new Vector();
				NodeList items = element.getChildNodes();
				for ( int j = 0; j < items.getLength(); j++ )
				{
					Node item = items.item( j );
					// Other child nodes, such as white space text, match neither name and are
					// ignored.
					if ( item.getNodeName().equals( "item" ) )
						toolbarItems.addElement( ((Element)item).getAttribute( "name" ) );
					else if ( item.getNodeName().equals( "separator" ) )
						toolbarItems.addElement( null );
				}
			}
		}
		// Only "true", in any case, keeps the chooser; any other value selects the platform's file
		// dialog.
		useFileChooser = Boolean.valueOf( getProperty( "useFileChooser", "true" ) ).booleanValue();

		// Plugins come last because the list naming them comes from this same file.
		registerPlugins();
	}

	private void readMenu( Element element, MenuBarTag menu )
	{
		NodeList nodes = element.getChildNodes();
		for ( int i = 0; i < nodes.getLength(); i++ )
		{
			if ( !(nodes.item( i ) instanceof Element) )
				continue;
			Element child = (Element)nodes.item( i );
			String tag = child.getTagName();
			if ( tag.equals( "separator" ) )
			{
				// This adds the shared instance, not a new tag, because menus recognise a
				// separator only by identity.
				menu.addElement( SEPARATOR );
			}
			else if ( tag.equals( "item" ) )
			{
				menu.addElement( new MenuItemTag( child.getAttribute( "name" ),
						charAttribute( child, "shortcut" ), charAttribute( child, "mnemonic" ) ) );
			}
			else if ( tag.equals( "menu" ) )
			{
				MenuTag submenu = new MenuTag( child.getAttribute( "name" ), charAttribute( child, "mnemonic" ) );
				// The submenu is filled completely before it is added to its parent.
				readMenu( child, submenu );
				menu.addElement( submenu );
			}
		}
	}

	/**
	 * The first character of the attribute in upper case (so that it is also its key code), or
	 * 0 if the attribute is missing.
	 */
	private static char charAttribute( Element element, String name )
	{
		String value = element.getAttribute( name );
		// For example, shortcut="o" gives 'O'. A missing or empty attribute gives 0.
		return value.length() == 0 ? (char)0 : Character.toUpperCase( value.charAt( 0 ) );
	}

	public String getProperty( String name, String defaultValue )
	{
		String value = (String)properties.get( name );
		// A property present with an empty value returns "", not the default.
		return value != null ? value : defaultValue;
	}

	/**
	 * Returns the list property of that name; if there is none, the words of the plain property
	 * of that name, or of the default value, separated by white space or commas.
	 */
	public Vector getStringListProperty( String name, String defaultValue )
	{
		Vector list = (Vector)listProperties.get( name );
		// This is the stored list itself, so changes made by a caller show in later calls.
		if ( list != null )
			return list;
		list = new Vector();
		// For example, "a, b\tc" gives [a, b, c]; an empty value gives an empty list.
		StringTokenizer st = new StringTokenizer( getProperty( name, defaultValue ), " \t\r\n," );
		while ( st.hasMoreTokens() )
			list.addElement( st.nextToken() );
		return list;
	}

	public String getApplicationVersion()
	{
		return getProperty( "version", "" );
	}


	//-------------------------------------------------------------------------
	// Plugins

	/**
	 * Registers the plugins named by the "plugins" list of the configuration.
	 */
	public void registerPlugins()
	{
		registerPlugins( getStringListProperty( "plugins", "" ) );
	}

	/**
	 * Makes an object of each named class (with its no-argument constructor, which need not be
	 * public: ColormapChooser's is private) and hands it to registerPlugin. A class that cannot
	 * be loaded or made is reported and skipped.
	 */
	public void registerPlugins( Vector classNames )
	{
		for ( Enumeration e = classNames.elements(); e.hasMoreElements(); )
		{
			String className = (String)e.nextElement();
			Object plugin = makePlugin( className );
			if ( plugin != null )
				registerPlugin( plugin );
		}
	}

	private Object makePlugin( String className )
	{
		try
		{
			// Passing true runs the class's static initializers now. The loader comes from
			// getClassLoader, which a subclass may override.
			java.lang.reflect.Constructor constructor = Class.forName( className, true, getClassLoader() ).getDeclaredConstructor();
			// Without this, a private constructor would throw here.
			constructor.setAccessible( true );
			return constructor.newInstance();
		}
		catch ( Throwable t )
		{
			if ( debugLevel > 0 )
				t.printStackTrace();
			// The pattern receives the class name as {0} and the throwable as {1}.
			System.err.println( MessageFormat.format( localize( "cantGetPlugin" ), new Object[] { className, t } ) );
			return null;
		}
	}

	/**
	 * Registers a plugin object that no subclass took: an Action becomes a plugin action, anything
	 * else is ignored. (Subclasses add a Plugin with addPlugin themselves.)
	 */
	public void registerPlugin( Object plugin )
	{
		if ( plugin instanceof javax.swing.Action )
			pluginActions.addElement( plugin );
	}

	/**
	 * Adds a plugin and starts it.
	 */
	public void addPlugin( Plugin plugin )
	{
		plugins.addElement( plugin );
		// The plugin is already in the list when its startup runs.
		plugin.startup( this );
	}

	/**
	 * The actions given by plugins that no menu item has taken yet.
	 */
	public Vector getPluginActions()
	{
		return pluginActions;
	}

	public ClassLoader getClassLoader()
	{
		return getClass().getClassLoader();
	}

	/**
	 * Where the application keeps its settings files; the plug-in keeps them in its own folder.
	 */
	public File getPreferencesFolder()
	{
		return new File( System.getProperty( "user.home" ) );
	}


	//-------------------------------------------------------------------------
	// Main frame

	/**
	 * The main frame. The first call makes it, with the desktop pane and the status line.
	 */
	public Frame getFrame()
	{
		if ( frame == null )
			makeFrame();
		return frame;
	}

	private void makeFrame()
	{
		frame = new JFrame( getApplicationName() );
		// Closing the frame goes through doQuit, which can be cancelled and then keeps the frame
		// open.
		frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		frame.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				doQuit();
			}
		});

		desktopPane = new JDesktopPane();
		frame.getContentPane().setLayout( new BorderLayout() );
		frame.getContentPane().add( desktopPane, BorderLayout.CENTER );

		JPanel statusPanel = new JPanel( new BorderLayout() );
		statusLabel = new JLabel( " " );
		progressBar = new JProgressBar( 0, 100 );
		// The bar stays hidden until showProgress reports a value between 1 and 99.
		progressBar.setVisible( false );
		statusPanel.add( statusLabel, BorderLayout.CENTER );
		statusPanel.add( progressBar, BorderLayout.EAST );
		frame.getContentPane().add( statusPanel, BorderLayout.SOUTH );

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 1920x1080 screen gives a 1536x864 frame at (192,108), which centres it.
		frame.setSize( screen.width * 4 / 5, screen.height * 4 / 5 );
		frame.setLocation( screen.width / 10, screen.height / 10 );
	}

	/**
	 * Makes the main frame ready and shows it with the main controller's menu bar and tool bar.
	 * The splash screen goes away.
	 */
	protected void showMainFrame()
	{
		// This needs the frame (from getFrame) and mainController to exist already.
		frame.setJMenuBar( mainController.menuBar );
		frame.getContentPane().add( mainController.makeToolbar(), BorderLayout.NORTH );
		mainController.enableCommands();

		frame.setVisible( true );
		// The splash is disposed only after the frame is visible, so something is always on
		// screen.
		if ( splashWindow != null )
		{
			splashWindow.dispose();
			splashWindow = null;
		}
	}

	/**
	 * Shows the splash image in a window of its own, until the main frame appears.
	 */
	public void showSplashScreen()
	{
		java.net.URL url = getClass().getResource( getSplashImage() );
		// With no image resource there is no splash, and splashWindow stays null.
		if ( url == null )
			return;
		splashWindow = new JWindow();
		splashWindow.getContentPane().add( new JLabel( new ImageIcon( url ) ) );
		splashWindow.pack();
		// Passing null centres the window on the screen.
		splashWindow.setLocationRelativeTo( null );
		splashWindow.setVisible( true );
	}

	/**
	 * Builds the menu bar from the configuration with the actions known to the application and
	 * puts it on the main frame. The main frame changes to the main controller's fuller menu bar
	 * when it is shown.
	 */
	public void makeMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		if ( menuBarConfig != null )
			makeMenuBar( menuBar, null, menuBarConfig );
		// Only a frame made by this class gets it.
		getFrame();
		// This tests the field rather than getFrame's result, so a frame supplied by an overriding
		// getFrame is left without this menu bar.
		if ( frame != null )
			frame.setJMenuBar( menuBar );
	}

	/**
	 * Lets files be dropped onto the desktop pane to open them.
	 */
	public void registerFileHandlers()
	{
		// The desktop pane exists only once makeFrame has run; without it, no drop target is set
		// up.
		if ( getDesktopPane() != null )
			new DropTarget( getDesktopPane(), DnDConstants.ACTION_COPY, this );
	}

	public JDesktopPane getDesktopPane()
	{
		return desktopPane;
	}

	public void addInternalFrame( JInternalFrame internalFrame, Integer layer )
	{
		// This needs the desktop pane, which only makeFrame creates.
		desktopPane.add( internalFrame, layer );
	}

	/**
	 * The component dialogs are shown over.
	 */
	public Component getDialogParent()
	{
		return getFrame();
	}

	public void busyCursor( boolean busy )
	{
		Frame f = getFrame();
		// An overriding getFrame may return null, and then the cursor is left alone.
		if ( f != null )
			f.setCursor( Cursor.getPredefinedCursor( busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR ) );
	}

	/**
	 * Shows a message in the status line.
	 */
	public void showMessage( String message )
	{
		if ( statusLabel != null )
			statusLabel.setText( message );
	}

	/**
	 * Shows the progress of a long operation in the status line; the bar is shown from 1 to 99
	 * percent.
	 */
	public void showProgress( int percentDone )
	{
		if ( progressBar != null )
		{
			progressBar.setValue( percentDone );
			// Both 0 and 100 hide the bar; 50, for example, shows it half full.
			progressBar.setVisible( percentDone > 0 && percentDone < 100 );
		}
	}

	/**
	 * While a modal internal frame is up, the menus of the main frame are disabled.
	 */
	public void setModal( boolean modal )
	{
		if ( frame != null )
		{
			JMenuBar menuBar = frame.getJMenuBar();
			// Whole top-level menus are toggled, not single items.
			for ( int i = 0; i < menuBar.getMenuCount(); i++ )
				menuBar.getMenu( i ).setEnabled( !modal );
		}
	}

	public static boolean isMacintosh()
	{
		return System.getProperty( "os.name" ).toLowerCase().startsWith( "mac" );
	}

	/**
	 * Shows an error message to the user.
	 */
	public static void reportException( String message, String title, Throwable exception )
	{
		if ( debugLevel > 0 )
			exception.printStackTrace();
		// This needs an application to have been made, since it goes through the static instance.
		JOptionPane.showMessageDialog( instance.getDialogParent(), message, title, JOptionPane.ERROR_MESSAGE );
	}

	/**
	 * Looks the key up in the common resources; a missing key is returned unchanged.
	 */
	public String localize( String key )
	{
		try
		{
			return commonResources.getString( key );
		}
		catch ( MissingResourceException e )
		{
			// Returning the key makes a missing resource show up as its own name.
			return key;
		}
	}


	//-------------------------------------------------------------------------
	// Windows and documents

	public DocumentWindow makeWindow( Document doc, Object object )
	{
		return makeWindow( doc, object, true, null );
	}

	/**
	 * Adds a window to the window list, and to the desktop pane if there is one, placed a little
	 * below and right of the previous one.
	 */
	public void addWindow( DocumentWindow window )
	{
		windows.addElement( window );
		if ( desktopPane != null )
		{
			// For example, the first window goes at (0,0), the second at (24,24), and the eleventh
			// back at (0,0).
			int offset = ((windows.size() - 1) % 10) * 24;
			window.setLocation( offset, offset );
			addInternalFrame( window, JLayeredPane.DEFAULT_LAYER );
		}
		// The old value is null, so the event always fires, even though the list object is the
		// same each time.
		changeSupport.firePropertyChange( "windows", null, windows );
	}

	/**
	 * Takes a window out of the window list. If it was the current window, the most recently
	 * added remaining window becomes current, or none.
	 */
	public void removeWindow( DocumentWindow window )
	{
		windows.removeElement( window );
		// Listeners hear of the removal before another window is activated.
		changeSupport.firePropertyChange( "windows", null, windows );
		if ( window == currentWindow )
			activateWindow( windows.isEmpty() ? null : (DocumentWindow)windows.lastElement() );
	}

	public Enumeration getWindows()
	{
		return windows.elements();
	}

	/**
	 * Makes the window the current one: its document becomes the current document, its commands
	 * are brought up to date and, on the desktop pane, it is brought to the front and selected.
	 * Null leaves no current window or document.
	 */
	public void activateWindow( DocumentWindow window )
	{
		// This is set before the document changes, so listeners of "currentDocument" already see
		// the new window.
		currentWindow = window;
		if ( window == null )
		{
			setCurrentDocument( null );
			return;
		}
		setCurrentDocument( window.getDocument() );
		// Only windows on a desktop pane are raised and selected; embedded windows are left to the
		// host.
		if ( window.getDesktopPane() != null )
		{
			window.toFront();
			try
			{
				// If the selection is vetoed, the window still stays current.
				window.setSelected( true );
			}
			catch ( PropertyVetoException e )
			{
			}
		}
		window.enableCommands();
	}

	public DocumentWindow getCurrentDocumentWindow()
	{
		return currentWindow;
	}

	public Document getCurrentDocument()
	{
		return currentDocument;
	}

	/**
	 * Listeners hear of the change as the "currentDocument" property.
	 */
	public void setCurrentDocument( Document document )
	{
		Document oldDocument = currentDocument;
		currentDocument = document;
		// PropertyChangeSupport fires nothing when the old and new documents are equal and
		// non-null.
		changeSupport.firePropertyChange( "currentDocument", oldDocument, document );
	}

	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		changeSupport.addPropertyChangeListener( listener );
	}

	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		changeSupport.removePropertyChangeListener( listener );
	}


	//-------------------------------------------------------------------------
	// Files

	/**
	 * Opens the files named on the command line. The main frame is shown first.
	 */
	public void openFiles( String[] fileNames )
	{
		getFrame();
		// The frame is shown only once, and only if this class made one.
		if ( frame != null && !frame.isVisible() )
			showMainFrame();
		for ( int i = 0; i < fileNames.length; i++ )
			openFile( new File( fileNames[i] ) );
	}

	/**
	 * Reads a file into a new document and opens a window on it. Failures are reported.
	 */
	public void openFile( File file )
	{
		busyCursor( true );
		try
		{
			Document document = readDocument( file );
			// The file is set only after a successful read, so a failed read leaves no document
			// behind.
			document.setFile( file );
			makeWindow( document, null );
		}
		catch ( IOException e )
		{
			Object[] args = { file.getName(), e.getMessage() };
			reportException( MessageFormat.format( localize( "cantOpenFile" ), args ), Messages.getString( "DocumentController_Error" ), e );
		}
		finally
		{
			busyCursor( false );
		}
	}

	public JFileChooser getFileChooser()
	{
		if ( fileChooser == null )
			fileChooser = new JFileChooser();
		return fileChooser;
	}

	/**
	 * Asks the user for a file to open; null if cancelled.
	 */
	public File getFileToOpen()
	{
		return getFile( FileDialog.LOAD );
	}

	/**
	 * Asks the user for a file to save to; null if cancelled.
	 */
	public File getFileToSave()
	{
		return getFile( FileDialog.SAVE );
	}

	/**
	 * @param mode FileDialog.LOAD or FileDialog.SAVE
	 */
	private File getFile( int mode )
	{
		if ( useFileChooser )
		{
			JFileChooser chooser = getFileChooser();
			// The chooser is reused and keeps its directory; the rescan picks up files changed
			// since it was last shown.
			chooser.rescanCurrentDirectory();
			int answer = mode == FileDialog.LOAD ? chooser.showOpenDialog( getDialogParent() ) : chooser.showSaveDialog( getDialogParent() );
			return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
		}
		FileDialog dialog = new FileDialog( getFrame(), "", mode );
		dialog.setVisible( true );
		// A cancelled dialog leaves getFile null.
		if ( dialog.getFile() == null )
			return null;
		return new File( dialog.getDirectory(), dialog.getFile() );
	}

	/**
	 * Closes every window, asking about unsaved documents, stops the plugins and ends the
	 * program. Cancelling any question stops the quit. An application without a main frame of its
	 * own (embedded in a host) does not end the program.
	 */
	public void doQuit()
	{
		// Each successful doClose takes its window out of the list, which ends the loop. A window
		// that refuses stops the whole quit.
		while ( !windows.isEmpty() )
		{
			DocumentWindow window = (DocumentWindow)windows.lastElement();
			if ( !window.doClose( true ) )
				return;
		}
		// Plugins are shut down only after every window has closed.
		for ( Enumeration e = plugins.elements(); e.hasMoreElements(); )
			((Plugin)e.nextElement()).shutdown();
		// An embedded application has no frame of its own, so the program keeps running.
		if ( frame != null )
		{
			frame.dispose();
			System.exit( 0 );
		}
	}


	//-------------------------------------------------------------------------
	// Dropping files

	public void dragEnter( DropTargetDragEvent e )
	{
		// Only file lists are taken, and only as a copy.
		if ( e.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
			e.acceptDrag( DnDConstants.ACTION_COPY );
		else
			e.rejectDrag();
	}

	public void dragOver( DropTargetDragEvent e )
	{
		if ( e.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
			e.acceptDrag( DnDConstants.ACTION_COPY );
		else
			e.rejectDrag();
	}

	public void dragExit( DropTargetEvent e )
	{
	}

	public void dropActionChanged( DropTargetDragEvent e )
	{
	}

	/**
	 * Opens every dropped file.
	 */
	public void drop( DropTargetDropEvent e )
	{
		if ( !e.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
		{
			e.rejectDrop();
			return;
		}
		// The drop has to be accepted before its data can be read.
		e.acceptDrop( DnDConstants.ACTION_COPY );
		try
		{
			List files = (List)e.getTransferable().getTransferData( DataFlavor.javaFileListFlavor );
			for ( Iterator it = files.iterator(); it.hasNext(); )
				openFile( (File)it.next() );
			e.dropComplete( true );
		}
		catch ( Exception ex )
		{
			if ( debugLevel > 0 )
				ex.printStackTrace();
			// This tells the drag source that the drop did not succeed.
			e.dropComplete( false );
		}
	}


	//-------------------------------------------------------------------------
	// Actions

	class NewAction extends ApplicationAction
	{
		public NewAction()
		{
			super( "new", commonResources );
		}
		public void actionPerformed( ActionEvent event )
		{
			doNew();
		}
	}

	class OpenAction extends ApplicationAction
	{
		public OpenAction()
		{
			super( "open", commonResources );
		}
		public void actionPerformed( ActionEvent event )
		{
			File file = getFileToOpen();
			if ( file != null )
				openFile( file );
		}
	}

	class QuitAction extends ApplicationAction
	{
		public QuitAction()
		{
			super( "quit", commonResources );
		}
		public void actionPerformed( ActionEvent event )
		{
			doQuit();
		}
	}

	class AboutAction extends ApplicationAction
	{
		public AboutAction()
		{
			super( "about", commonResources );
		}
		public void actionPerformed( ActionEvent event )
		{
			doAbout();
		}
	}

	class PreferencesAction extends ApplicationAction
	{
		public PreferencesAction()
		{
			super( "preferences", commonResources );
		}
		public void actionPerformed( ActionEvent event )
		{
			doPreferences();
		}
	}


	//-------------------------------------------------------------------------
	// Menu description

	/**
	 * The menu bar: a list of menus (and, inside menus, items and separators).
	 */
	public static class MenuBarTag
	{
		private Vector elements = new Vector();

		/**
		 * Items and separators are MenuTag subclasses, so one list holds menus, items and
		 * separators alike.
		 */
		public void addElement( MenuTag tag )
		{
			elements.addElement( tag );
		}

		public Enumeration elements()
		{
			return elements.elements();
		}
	}

	/**
	 * A menu: a resource key for its title, a mnemonic (0 for none) and its elements.
	 */
	public static class MenuTag extends MenuBarTag
	{
		public String name;
		public char mnemonic;

		public MenuTag( String name, char mnemonic )
		{
			this.name = name;
			this.mnemonic = mnemonic;
		}
	}

	/**
	 * A menu item: the name of its action (or of a special item in parentheses), its shortcut
	 * key and mnemonic (0 for none).
	 */
	public static class MenuItemTag extends MenuTag
	{
		/**
		 * An item extends MenuTag only so that it fits in the same element lists; its name is an
		 * action name, not a resource key.
		 */
		public char shortcut;

		public MenuItemTag( String name, char shortcut, char mnemonic )
		{
			super( name, mnemonic );
			this.shortcut = shortcut;
		}
	}
}
