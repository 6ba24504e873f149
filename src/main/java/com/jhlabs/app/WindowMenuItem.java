package com.jhlabs.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * An item of the windows menu: it shows a document window's title and activates that window
 * when chosen.
 */
public class WindowMenuItem extends JMenuItem implements ActionListener
{
	private DocumentWindow window;

	public WindowMenuItem( DocumentWindow window )
	{
		// The title is read once; later title changes do not reach the item.
		super( window.getTitle() );
		this.window = window;
		addActionListener( this );
	}

	public void actionPerformed( ActionEvent e )
	{
		window.getDocument().getApplication().activateWindow( window );
	}

	/**
	 * Drops the link to the window once the item has been taken out of the menu.
	 */
	public void dispose()
	{
		// Removing the listener first keeps a later click from reaching actionPerformed with a
		// null window.
		removeActionListener( this );
		window = null;
	}
}
