package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * This class is the controller for displaying documents in windows.
 * Generally, you should subclass DocumentController to created a controller for
 * your document subclass.  A controller can specialise Application's edit
 * UI components.
 */
public class DocumentController extends ActionHandler implements PropertyChangeListener, UndoableEditListener
{

	//-------------------------------------------------------------------------
	// Class methods

	public DocumentController( Application application )
	{
		// Action lookups that miss here continue to the application through nextInChain, which
		// enableCommands also walks.
		this.nextInChain = application;
		this.application = application;
		commonResources = ImageEditorPlugin.getDefault().getResourceBundle();

		// Listen to the application in case the actions set change.
		application.addPropertyChangeListener( this );

		// Create all of the commands that do stuff.
		registerActions();

		// Collect the actions named by the application's toolbar items;
		// a null name stands for a separator.
		toolbarItems = new Vector();
		// A null name is kept as a separator marker. A name with no matching action is dropped
		// without notice.
		if ( application.toolbarItems != null )
		{
			for ( int i = 0 ; i < application.toolbarItems.size() ; i++ )
			{
				String name = (String)application.toolbarItems.elementAt(i);
				if ( name == null )
					toolbarItems.addElement( null );
				else
				{
					Action action = getAction( name );
					if ( action != null )
						toolbarItems.addElement( action );
				}
			}
		}

		// Build the menubar.
		makeMenuBarAndToolBar();
	}


	public void makeMenuBarAndToolBar()
	{
		// Create the application menubar.
		// register menu items as actions that can be enabled/disabled
		menuBar = makeMenubar( null );
	}


	public void dispose()
	{
		// Only detaches from the application. Document listeners are removed through
		// removeDocument.
		application.removePropertyChangeListener( this );
	}


	/**
	 * Registers the actions handled by this controller.
	 */
	protected void registerActions()
	{
		registerAction( new CloseAction() );
		registerAction( new SaveAction() );
		registerAction( new SaveAsAction() );
		registerAction( new RevertAction() );
		registerAction( new PrintAction() );
		registerAction( undoAction = new UndoAction() );
		registerAction( redoAction = new RedoAction() );
	}


	//-------------------------------------------------------------------------
	// Managing documents


	/** Add the document to the controller's document list.  This method
	 * sets listeners.  It is called by Document.setController().
	 */
	public void addDocument( Document document )
	{
		// The controller listens to each document so that any property or undo change refreshes
		// command enabling.
		documents.addElement( document );
		document.addPropertyChangeListener( this );
		document.addUndoableEditListener( this );
	}

	/** remove a document from a controller managed list and remove all
	 * associated listeners. */
	public void removeDocument( Document document )
	{
		documents.removeElement( document );
		document.removePropertyChangeListener( this );
		document.removeUndoableEditListener( this );
	}


	/**
	 * Returns an enumeration of the documents managed by this controller.
	 */
	public Enumeration getDocuments()
	{
		return documents.elements();
	}


	//-------------------------------------------------------------------------
	// Frame creation


	/**
	 * Returns the frame of the integrated application.
	 */
	public Frame getFrame()
	{
		return application.getFrame();
	}


	/**
	 * This method creates the JToolbar and its buttons from the toolbar
	 * items; a null item adds a separator.
	 */
	protected JToolBar makeToolbar()
	{
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable( false );

		if (toolbarItems != null )
		{
			for ( int i = 0 ; i < toolbarItems.size() ; i++ )
			{
				Action action = (Action)toolbarItems.elementAt(i);
				if ( action == null )
					toolbar.addSeparator();
				else
					toolbar.add( makeToolbarButton( action ) );
			}
		}
		return toolbar;
	}


	/**
	 * Create a toolbar button for an action.
	 */
	protected JButton makeToolbarButton( Action action )
	{
		// Create the button.
		String name = (String)action.getValue( Action.NAME );
		String toolTipText = (String)action.getValue( Action.SHORT_DESCRIPTION );
		Icon small_icon = (Icon)action.getValue( Action.SMALL_ICON );
		JButton button;
		if ( small_icon != null )
			button = new JButton( small_icon );
		else
			button = new JButton( name );
		// noInsets is a shared constant instance and must not be modified.
		button.setMargin( noInsets );

		// Without a short description, the tooltip falls back to the localized name, or to the raw
		// name when no resource exists.
		if ( toolTipText == null )
			toolTipText = localize( name );
		button.setToolTipText( toolTipText );

		// Set the action so we need to do almost nothing else when the button
		// is pressed.
		button.addActionListener( action );

		// Store the button so we can enable/disable/select it depending on its
		// availability.
		actionButtons.put( action, button );
		return button;
	}


	/**
	 * Add a menuitem for the action to the specified menu.  The action is
	 * removed from the plugin actions and its menu item is remembered.
	 */
	protected JMenuItem addMenuItem( JMenu menu, Action action, char shortcut, char mnemonic )
	{
		// Removing the action from the plugin list keeps it from appearing a second time in the
		// actions menu, which is built afterwards.
		JMenuItem menuItem = super.addMenuItem( menu, action, shortcut, mnemonic );
		application.getPluginActions().removeElement( action );
		actionItems.put( action, menuItem );
		return menuItem;
	}

	protected JMenuItem makeMenuItem( String text, MenuShortcut shortcut )
	{
		return new JMenuItem( text );
	}

	protected JMenuItem makeMenuItem( String text )
	{
		return makeMenuItem( text, null );
	}

	protected JMenuItem makeMenuItem( Action action, MenuShortcut shortcut )
	{
		String description = (String)action.getValue( Action.SHORT_DESCRIPTION );
		if ( description == null )
			description = (String)action.getValue( Action.NAME );
		JMenuItem menuItem = new JMenuItem( description );
		menuItem.addActionListener( action );
		actionItems.put( action, menuItem );
		return menuItem;
	}

	public String localize(String string)
	{
		try
		{
			// A missing key yields the key itself rather than an exception.
			return commonResources.getString(string);
		}
		catch (MissingResourceException e)
		{
			return string;
		}
	}

	public void makeMenu(DocumentWindow window, JMenuBar menubar, JMenu menu, Application.MenuBarTag menutag)
	{
		for (Enumeration e = menutag.elements(); e.hasMoreElements(); )
		{
			Application.MenuTag tag = (Application.MenuTag) e.nextElement();
			String name = tag.name;
			// The separator is recognised by identity with the application's shared tag, not by
			// name.
			if (tag == Application.SEPARATOR)
			{
				menu.addSeparator();
			}
			else if (tag instanceof Application.MenuItemTag)
			{
				localize(name);
				Application.MenuItemTag mtag = (Application.MenuItemTag) tag;
				Action action = getAction(name);
				if ( action != null )
					addMenuItem( menu, action, mtag.shortcut, mtag.mnemonic );
				else
					addSpecialMenuItem( window, menu, name );
			}
			else if (tag instanceof Application.MenuTag )
			{
				JMenu menuInMenu = new JMenu( localize( name ) );
				menuInMenu.setMnemonic( tag.mnemonic );
				// Recurses into the submenu's own tags before deciding whether to attach it.
				makeMenu( window, menubar, menuInMenu, tag );
				// Empty submenus are left out, except the windows menu, which may start empty and
				// be filled later.
				if ( menuInMenu.getItemCount() > 0 || menuInMenu == windowsMenu)
				{
					if ( menu != null )
						menu.add( menuInMenu );
					else
						menubar.add( menuInMenu );
				}
			}
		}
	}


	/**
	 * This method constructs the application menubar from the
	 * application.menuBarConfig tag tree, then sets up the plugin actions
	 * menu.
	 * @returns a JMenubar object.
	 */
	public JMenuBar makeMenubar(DocumentWindow window)
	{
		Application.MenuBarTag config = application.menuBarConfig;
		// Remembered so the configuration that built the menubar stays available.
		menubarItems = config;
			
		// build main menu
		JMenuBar menubar = new JMenuBar();
		if ( config != null )
			makeMenu(window, menubar, null, config);

		// run time plugin actions
		setUpActionsMenu();

		return menubar;
	}


	public void addSpecialMenuItem( DocumentWindow window, JMenu menu, String menuName )
	{
		// Marks the enclosing menu as the windows menu, which a WindowsMenuController keeps filled
		// with the open windows, rather than adding an item. A menu bar built again replaces the
		// controller of the menu it throws away.
		if ( menuName.equals( "(windows)" ) )
		{
			application.removePropertyChangeListener( windowsMenuController );
			application.addPropertyChangeListener( windowsMenuController = new WindowsMenuController( windowsMenu = menu ) );
		}
		else if ( menuName.equals( "(actions)" ) )
		{
			Vector actions = application.getPluginActions();
			if ( actions != null & actions.size() > 0)
			{
				// The actions submenu is created only when plugin actions exist at build time.
				actionsMenu = new JMenu( localize( "actions" ) );
				menu.add( actionsMenu );
			}
		}
	}


	/**
	 * This method fills the actions menu with the application's plugin
	 * actions, or removes the menu when there are none.
	 */
	protected void setUpActionsMenu()
	{
		// No "(actions)" placeholder was found, so there is nothing to fill.
		if (actionsMenu == null)
			return;
		Vector actions = application.getPluginActions();
		if (actions == null | actions.size() == 0)
		{
			if ( actionsMenu != null )
			{
				// The menu is detached from its parent and forgotten, so a later call returns
				// early.
				actionsMenu.getParent().remove( actionsMenu );
				actionsMenu = null;
			}
			return;
		}
		for ( Enumeration e = actions.elements() ; e.hasMoreElements() ; )
		{
			Action action = (Action)e.nextElement();
			JMenuItem menuItem = makeMenuItem( action, null );
			actionsMenu.add( menuItem );
		}
	}


	//-------------------------------------------------------------------------
	// Document operations.


	/**
	 * Save the document to it's current file.  Errors are reported to the
	 * user.
	 *
	 * @param document
	 * @returns true if successful, false if unsuccessful.
	 */
	public boolean saveDocument( Document document )
	{
		boolean saved = false;
		File file = document.getFile();
		try
		{
			// Called by doSave only when the document has a file. Any Throwable, including errors,
			// is reported and turned into false.
			document.writeFile( file );
			saved = true;
		}
		catch ( Throwable exception )
		{
			if ( Application.debugLevel > 0 )
				exception.printStackTrace();
			Object args[] = { file.getName(), exception.getMessage() };
			Application.reportException( MessageFormat.format( commonResources.getString( "cantSaveFile" ), args ),
																		 Messages.getString("DocumentController_Error"), exception );
		}
		return saved;
	}


	/**
	 * If the document has a file name, it is saved with that name.  Otherwise
	 * it calls doSaveAs() to save the document to a new file.
	 * @param document The document to save
	 * @returns true if successful, false if unsuccessful, or cancelled.
	 */
	public boolean doSave( Document document )
	{
		// A document without a file goes through the dialog instead, which calls back into doSave
		// with a file.
		if ( document.getFile() == null )
			return doSaveAs( document );
		boolean saved = saveDocument( document );
		// The modified flag is cleared only after a successful write.
		if ( saved )
			document.setChanged( false );
		return saved;
	}


	/**
	 * Do a save as function.  This method brings up a "save as" dialog and
	 * saves the document to a new file.  If the file name is valid, this
	 * method sets the new document filename  and calls doSave() to save the
	 * document to a file.  Errors are reported to the user.
	 * @param document The document to save.
	 * @returns true if successful, false if unsuccessful, or cancelled.
	 */
	public boolean doSaveAs( Document document )
	{
		File file = null;

		try
		{
			if ( application.useFileChooser )
			{
				JFileChooser fileChooser = application.getFileChooser();
				// Rescans so files created since the chooser was last shown are listed.
				fileChooser.rescanCurrentDirectory();
				int returnVal = fileChooser.showSaveDialog( application.getFrame() );
				if(returnVal == JFileChooser.APPROVE_OPTION)
					file = fileChooser.getSelectedFile();
			}
			else
			{
				String filename = null, directory = null;
				FileDialog dialog = new FileDialog( application.getFrame(),
																						Messages.getString("DocumentController_File_to_save"),
																						FileDialog.SAVE );
				if ( document.getFile() != null )
					dialog.setDirectory( document.getFile().getParent() );
				// Proposes the current file name, or the title for an unsaved document.
				dialog.setFile( document.getSaveFilename() );
				dialog.setVisible(true);
				directory = dialog.getDirectory();
				filename = dialog.getFile();
				if ( filename != null )
					file = new File( directory, filename );
			}

			// A cancelled dialog returns false without reporting anything.
			if ( file == null )
				return false;

			// The file is assigned before writing, so it stays set even if the write then fails.
			document.setFile( file );
			return doSave( document );
		}
		catch ( Throwable exception )
		{
			// file can still be null if the dialog itself threw, so a placeholder name is used.
			Object args[] = { file == null ? Messages.getString("DocumentController_no_name") : file.getName(),
												(exception.getMessage() == null) ? exception.toString() : exception.getMessage() };
			Application.reportException( MessageFormat.format( commonResources.getString( "cantSaveFile" ), args ),
																		 Messages.getString("DocumentController_Error"), exception );
		}

		return false;
	}


	/**
	 * This method reverts the document to the last saved state.
	 */
	public void revertDocument( Document document )
	{
		// Reverting only clears the modified flag here. Reloading content is left to overrides.
		document.setChanged( false );
	}

	/**
	 * Reverts the given document.
	 */
	public void doRevert( Document document )
	{
		revertDocument( document );
	}


	/**
	 * This method prints the document for the specified window.
	 */
	public void doPrint( DocumentWindow window )
	{
	}


	//-------------------------------------------------------------------------
	// UI component enableers and disablers


	/**
	 * If the command action has a menuitem, change the menu item text.
	 */
	public void setActionText( Action action, String text )
	{
		JMenuItem menuItem = (JMenuItem)actionItems.get(action);
		if ( menuItem != null )
			menuItem.setText( text );
	}

	/**
	 * Enable (or disable) the specified button and menuitem at the same time.
	 */
	public void enableAction( Action action, boolean state )
	{
		boolean isChecked = false;
		// Checkable actions also push their checked state to check-box menu items and toggle
		// buttons.
		if ( action instanceof Checkable )
			isChecked = ((Checkable)action).isChecked();
		JMenuItem menuItem = (JMenuItem)actionItems.get( action );
		if ( menuItem != null )
		{
			menuItem.setEnabled( state );
			if ( menuItem instanceof JCheckBoxMenuItem )
				((JCheckBoxMenuItem)menuItem).setState( isChecked );
		}
		Component component = (Component)actionButtons.get( action );
		if ( component != null )
		{
			component.setEnabled( state );
			if ( component instanceof JToggleButton )
				((JToggleButton)component).setSelected( isChecked );
		}
		// The action's own flag is set last, so it matches its menu item and button.
		action.setEnabled( state );
	}

	public void enableAction( Action action )
	{
		// Re-applies the action's isEnabled() result, which for document actions depends on the
		// current document.
		enableAction( action, action.isEnabled() );
	}

	/** Enable the commands depending on whether the document is modified. */
	public void enableCommands()
	{
		try
		{
			Document document = application.getCurrentDocument();
			if ( document == null )
			{
				// With no current document, only this controller's own actions are disabled, not
				// those further along the chain.
				for ( Enumeration e = actions.elements() ; e.hasMoreElements() ; )
				{
					Action action = (Action)e.nextElement();
					enableAction( action, false );
				}
			}
			else
			{
				UndoManager undoManager = document.getUndoManager();
				// Walks this controller and then each handler reached through nextInChain,
				// ending with the application.
				for ( ActionHandler handler = this ; handler != null ; handler = handler.nextInChain )
				{
					for ( Enumeration e = handler.actions.elements() ; e.hasMoreElements() ; )
					{
						Action action = (Action)e.nextElement();
						enableAction( action );
					}
				}

				if ( undoManager != null )
				{
					// In toggle mode, undo and redo share one label, because the manager's single
					// edit can go either way.
					if (undoManager.getLimit() == 1)
					{
						String presentationName = undoManager.getUndoOrRedoPresentationName();
						setActionText( undoAction, presentationName);
						setActionText( redoAction, presentationName);
					}
					else
					{
						setActionText( undoAction, undoManager.getUndoPresentationName());
						setActionText( redoAction, undoManager.getRedoPresentationName());
					}

				}
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}


	/**
	 * maps the windows to menu items in the windows menu.
	 */
	class WindowsMenuController implements PropertyChangeListener
	{
		public WindowsMenuController( JMenu menu )
		{
			this.menu = menu;
		}

		/**
		 * Updates the windows menu.
		 */
		public void propertyChange( PropertyChangeEvent event )
		{
			String name = event.getPropertyName();
			// Reacts only to the "windows" property, and only once a windows menu exists.
			if ( menu == null || !name.equals( "windows" ) )
				return;

			// remove the existing window elements
			for ( int i = menu.getItemCount() - 1 ; i >= 0 ; i-- )
			{
				JMenuItem item = menu.getItem( i );
				if ( item instanceof WindowMenuItem )
				{
					menu.remove( item );
					((WindowMenuItem)item).dispose();
				}
			}

			// append the window list
			for ( Enumeration e = application.getWindows() ; e.hasMoreElements() ; )
			{
				DocumentWindow window = (DocumentWindow)e.nextElement();
				WindowMenuItem item = new WindowMenuItem( window );
				menu.add( item );
			}
		}

		private JMenu menu;
	}


	public void showMessage( String message )
	{
		application.showMessage( message );
	}

	public void showProgress( int percentDone )
	{
		application.showProgress( percentDone );
	}


	public void propertyChange(PropertyChangeEvent e)
	{
		Object source = e.getSource();
		// Any document or application property change triggers a full refresh of command states.
		if (source instanceof Document || source == application )
		{
			enableCommands();
		}
	}


	public void undoableEditHappened( UndoableEditEvent event )
	{
		Object source = event.getSource();
		if (source instanceof Document )
		{
			enableCommands();
		}
	}


	/** Busy cursor */
	public void busyCursor(boolean on)
	{
		application.busyCursor(on);
	}



	//---------------------------------------------------------------------------
	// Implementation:  attributes


	protected Application application;
	protected Hashtable actionItems = new Hashtable();
	protected Hashtable actionButtons = new Hashtable();
	public Action undoAction;
	public Action redoAction;
	private JMenu actionsMenu;
	private JMenu windowsMenu;
	private WindowsMenuController windowsMenuController;

	protected JMenuBar menuBar;
	protected JToolBar toolBar;

	public static final Insets noInsets = new Insets( 0, 0, 0, 0 );
	protected ResourceBundle commonResources = null;

	private Vector documents = new Vector();

	protected Vector toolbarItems;
	protected Application.MenuBarTag menubarItems;


	//---------------------------------------------------------------------------
	// Implementation:  functions


	abstract class DocumentAction extends ApplicationAction
	{
		public DocumentAction( String name )
		{
			super( name );
		}
		public DocumentAction( String name, ResourceBundle bundle )
		{
			super( name, bundle );
		}
		public DocumentAction( String name, ResourceBundle bundle, String iconName )
		{
			super( name, bundle, iconName );
		}

		/**
		 * These actions are enabled when a document has been created.
		 */
		public boolean isEnabled()
		{
			// Document actions are available only while a current document exists.
			return ( getDocument() != null );
		}
	}


	class CloseAction extends DocumentAction
	{
		public CloseAction()
		{
			super( "close", DocumentController.this.commonResources );
		}
		public void actionPerformed(ActionEvent event)
		{
			getDocumentWindow().doClose( false );
		}
	}

	class SaveAction extends DocumentAction
	{
		public SaveAction()
		{
			super( "save", DocumentController.this.commonResources, "Save24" );
		}
		public void actionPerformed(ActionEvent event)
		{
			doSave( getDocument() );
		}
	}

	class SaveAsAction extends DocumentAction
	{
		public SaveAsAction()
		{
			super( "saveAs", DocumentController.this.commonResources, "SaveAs24" );
		}
		public void actionPerformed(ActionEvent event)
		{
			doSaveAs( getDocument() );
		}
	}

	/**
	 * A MenuActionListener that reverts the document to it's last saved state.
	 */
	class RevertAction extends DocumentAction
	{
		public RevertAction()
		{
			super( "revert", DocumentController.this.commonResources );
		}
		public boolean isEnabled()
		{
			Document document = getDocument();
			// Revert is offered only for a changed document that already has a file.
			return !(document == null || !document.isChanged() || document.getFile() == null);
		}
		public void actionPerformed(ActionEvent event)
		{
			doRevert( getDocument() );
		}
	}

	/**
	 * A MenuActionListener that prints the document of the current window.
	 */
	class PrintAction extends DocumentAction
	{
		public PrintAction()
		{
			super( "print", DocumentController.this.commonResources, "Print24" );
		}
		public void actionPerformed(ActionEvent event)
		{
			doPrint( getDocumentWindow() );
		}
	}

	/**
	 * This MenuActionListener undoes an action.
	 */
	class UndoAction extends DocumentAction
	{
		public UndoAction()
		{
			super( "undo", DocumentController.this.commonResources, "Undo24" );
		}
		public boolean isEnabled()
		{
			Document document = getDocument();
			if ( document == null || document.undoManager == null )
				return false;
			else if (document.undoManager.getLimit() == 1)
				return document.undoManager.canUndoOrRedo();
			else
				return document.undoManager.canUndo();
		}
		public void actionPerformed(ActionEvent event)
		{
			Document document = getDocument();
			document.doUndo();
			// Refreshes labels and enabled states right away, since toggling at limit 1 posts no
			// edit event.
			enableCommands();
		}
	}

	/**
	 * This MenuActionListener redoes an action.
	 */
	class RedoAction extends DocumentAction
	{
		public RedoAction()
		{
			super( "redo", DocumentController.this.commonResources, "Redo24" );
		}
		public boolean isEnabled()
		{
			Document document = getDocument();
			if ( document == null || document.undoManager == null )
				return false;
			else if (document.undoManager.getLimit() == 1)
				return document.undoManager.canUndoOrRedo();
			else
				return document.undoManager.canRedo();
		}
		public void actionPerformed(ActionEvent event)
		{
			Document document = getDocument();
			document.doRedo();
			enableCommands();
		}
	}


}



/* End DocumentController */
