/*
 * Base for actions that fill their Swing property values from a resource bundle and use the
 * Application singleton for the frame, the current document and localization. The constructor
 * always stores the given name under INTERNAL_NAME, which is the key ActionHandler.getAction
 * matches.
 */
package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

abstract public class ApplicationAction extends AbstractAction
{
	/**
	 * Set by this initializer before the three-argument constructor body runs, so that
	 * constructor's localize call can already use the application.
	 */
	private Application application = Application.getInstance();

	public ApplicationAction( String name )
	{
		this( name, null, null );
		application = Application.getInstance();
	}

	public ApplicationAction( String name, ResourceBundle resourceBundle )
	{
		this( name, resourceBundle, null );
	}

	public ApplicationAction( String name, ResourceBundle resourceBundle, String iconName )
	{
		String shortDescription = null;
		String longDescription = null;

		if ( resourceBundle != null )
		{
			try
			{
				// Lookup order for name "save": NAME comes from "save", else from
				// "save.shortDesc". A missing key throws MissingResourceException, so each
				// property is simply left unset.
				putValue( Action.NAME, resourceBundle.getString( name ) );
			}
			catch ( MissingResourceException ee )
			{
				try
				{
					putValue( Action.NAME, resourceBundle.getString( name + ".shortDesc" ) );
				}
				catch ( MissingResourceException e )
				{
				}
			}

			try
			{
				shortDescription = resourceBundle.getString( name + ".shortDesc" );
				putValue( Action.SHORT_DESCRIPTION, shortDescription );
			}
			catch ( MissingResourceException e )
			{
			}

			try
			{
				longDescription = resourceBundle.getString( name + ".longDesc" );
				// With CommonResourceBundle, "postURL" has no longDesc and "import" has neither
				// description, so those values stay unset.
				putValue( Action.LONG_DESCRIPTION, longDescription );
			}
			catch ( MissingResourceException e )
			{
			}

		}
		else
			putValue( Action.NAME, localize( name ) );

		if ( iconName != null )
			putValue( Action.SMALL_ICON, loadIcon( iconName ) );

		putValue( ActionHandler.INTERNAL_NAME, name );
	}

	public Application getApplication()
	{
		return application;
	}

	public Frame getFrame()
	{
		return application.getFrame();
	}

	public DocumentController getController()
	{
		// Assumes a current document exists; a null document makes this throw
		// NullPointerException.
		return application.getCurrentDocument().getController();
	}

	public Document getDocument()
	{
		return application.getCurrentDocument();
	}

	public DocumentWindow getDocumentWindow()
	{
		return application.getCurrentDocumentWindow();
	}

	public void busyCursor( boolean busy )
	{
		application.busyCursor( busy );
	}

	public String localize( String name )
	{
		return application.localize( name );
	}

	public Icon loadIcon()
	{
		// SMALL_ICON holds the loaded Icon, not a name; the icon is named after the action.
		return loadIcon( (String) getValue( ActionHandler.INTERNAL_NAME ) );
	}

	public Icon loadIcon( String iconName )
	{
		try
		{
			// Resolved relative to the runtime subclass's package, so "open" loads open.gif next
			// to that class; a missing file returns null without a message.
			URL url = getClass().getResource( iconName + ".gif" );
			if ( url == null )
				return null;
			return new ImageIcon( url );
		}
		catch ( Exception exception )
		{
			System.out.println( MessageFormat.format( Messages.getString("ApplicationAction_Cant_find_icon_for"), new Object[] { iconName } ) ); //$NON-NLS-1$
			return null;
		}
	}

	// placeholder icon drawn as a red cross
	class DefaultIcon implements Icon
	{
		public void paintIcon( Component c, Graphics g, int x, int y )
		{
			g.setColor( Color.red );
			// Lines run from x to x + 24 inclusive, corner to corner.
			g.drawLine( x, y, x + getIconWidth(), y + getIconHeight() );
			g.drawLine( x + getIconWidth(), y, x, y + getIconHeight() );
		}

		public int getIconWidth()
		{
			return 24;
		}

		public int getIconHeight()
		{
			return 24;
		}
	}
}
