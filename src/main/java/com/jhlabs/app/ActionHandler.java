/*
 * Holds Swing actions found by their INTERNAL_NAME value, falling back to a chained handler when
 * none matches. doAction runs an enabled action by name. makeMenuBar walks a tree of menu tags,
 * building submenus recursively and binding each item tag to the action of the same name.
 */
package com.jhlabs.app;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class ActionHandler
{
	public static final String INTERNAL_NAME = "int_name";
	
	protected Vector actions = new Vector();
	protected ActionHandler nextInChain;

	public void registerAction( Action action )
	{
		actions.addElement( action );
	}

	/**
	 * Searches in registration order, so with duplicate names the earliest registered action wins;
	 * name must not be null because equals is called on it.
	 */
	public Action getAction( String name )
	{
		Enumeration e = actions.elements();
		while ( e.hasMoreElements() )
		{
			Action action = (Action) e.nextElement();

			if ( name.equals( action.getValue( INTERNAL_NAME ) ) )
				return action;
		}

		return (nextInChain != null)
			? nextInChain.getAction( name )
			: null;
	}

	public void doAction( String command )
	{
		// Unknown and disabled commands are ignored; the event's source is this handler and its
		// command string is the name.
		Action action = getAction( command );
		if ( action != null && action.isEnabled() )
			action.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, command ) );
	}

	/**
	* Builds the menus described by a menu bar tag, adding them to the given parent menu or menu bar.
	*/
	public void makeMenuBar( JMenuBar menuBar , JMenu parent , Application.MenuBarTag topTag )
	{
		Enumeration e = topTag.elements();
		while ( e.hasMoreElements() )
		{
			Object obj = e.nextElement();
			Application.MenuTag tag = (Application.MenuTag)obj;
			String name = tag.name;

			if ( obj == Application.SEPARATOR )
			{
				parent.addSeparator();
			}
			else if ( obj instanceof Application.MenuItemTag )
			{
				localize( name );

				Application.MenuItemTag itemTag = (Application.MenuItemTag)obj;
				// Item tags with no matching action are left out of the menu.
				Action action = getAction( name );
				if ( action != null )
					addMenuItem( parent, action, itemTag.shortcut, itemTag.mnemonic );
			}
			else if ( obj instanceof Application.MenuTag )
			{
				JMenu menu = new JMenu( localize( name ) );
				menu.setMnemonic( tag.mnemonic );
				// Children are built first so that an empty submenu can be dropped instead of
				// added.
				makeMenuBar( menuBar , menu , tag );
				if ( menu.getItemCount() == 0 )
					continue;
				if ( parent != null )
					parent.add( menu );
				else
					menuBar.add( menu );
			}
		}
	}

	protected JMenuItem addMenuItem( JMenu menu, Action action, char shortcut, char mnemonic )
	{
		JMenuItem menuItem;
		String description = (String) action.getValue( Action.SHORT_DESCRIPTION );
		if ( description == null )
			description = localize( (String) action.getValue( INTERNAL_NAME ) );

		menuItem = (action instanceof Checkable) ? new JCheckBoxMenuItem(description,null) : new JMenuItem(description,null);
		menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
		menuItem.setVerticalTextPosition(SwingConstants.CENTER);
		// Enabled state is read once here; the item only listens to the action and is not bound
		// with setAction.
		menuItem.setEnabled( action.isEnabled() );
		menuItem.addActionListener( action );

		menu.add( menuItem );

		if ( shortcut != 0 )
			menuItem.setAccelerator( KeyStroke.getKeyStroke( shortcut, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );

		if ( mnemonic != 0 )
			menuItem.setMnemonic( mnemonic );

		return menuItem;
	}
	
	public void addSpecialMenuItem( JMenu menu , String name )
	{
		// override in subclasses
	}
	
	public String localize( String name)
	{
		return name;
	}
}
