/*
 * Wraps a JDialog so that Escape hides it, showing places it on screen, and an optional text field
 * gains focus when the dialog is activated. Call pack before show so the placement uses the real
 * size, and call selectTextField before show for the focus to be set.
 */
package com.jhlabs.app;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class DialogController implements Runnable
{
	protected JDialog dialog;
	protected Frame parent;

	public DialogController( Frame parent, String title, boolean modal )
	{
		// Defaults to a resizable dialog.
		this( parent, title, true, modal );
	}

	public DialogController( Frame parent, String title, boolean resizable, boolean modal )
	{
		this.parent = parent;
		dialog = new JDialog( parent, title, modal );
		dialog.setResizable( resizable );

		ActionListener cancel = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				setVisible( false );
			}
		};

		KeyStroke escape = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
		// focus.
		dialog.getRootPane().registerKeyboardAction( cancel, escape, JComponent.WHEN_IN_FOCUSED_WINDOW );
	}

	public void setVisible( boolean visible )
	{
		if ( visible )
		{
			// center horizontally, a third of the way down the screen
			Dimension dialogSize = dialog.getSize();
			Toolkit toolkit = dialog.getToolkit();
			Dimension screenSize = toolkit.getScreenSize();
			// A 1200x900 screen and a 400x300 dialog give (400, 200); an unpacked 0x0 dialog lands
			// at (600, 300).
			dialog.setLocation( (screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 3 );
		}
		dialog.setVisible( visible );
	}
	
	public void show()
	{
		// The chosen text field takes focus once the window is activated after this show.
		if ( text!=null ) 
			dialog.addWindowListener(new WindowAdapter()
			{
				public void windowActivated( WindowEvent e )
				{
					// Because the listener removes itself, only the first activation after this
					// show moves focus; each later show adds a new listener.
					dialog.removeWindowListener( this );
					text.requestFocus();										
				}
			});

		// setVisible shows the dialog (and blocks until it is hidden if it is modal).
		setVisible( true );
	}

	public void hide()
	{
		setVisible( false );
		dialog.hide();
	}

	public Container getContentPane()
	{
		return dialog.getContentPane();
	}

	public void pack()
	{
		dialog.pack();
	}

	public void setCursor( Cursor c )
	{
		dialog.setCursor( c );
	}

	public Toolkit getToolkit()
	{
		return dialog.getToolkit() ;
	}

	public JDialog getDialog()
	{
		return dialog;
	}

	public void dispose()
	{
		parent = null;
		dialog.dispose();
	}
	
	public void setDefaultButton( JButton button  )
	{
		dialog.getRootPane().setDefaultButton( button ); 
	}
	
	private JTextComponent text;	
	public void selectTextField( JTextField text )
	{
		this.text = text; 
	}
	
	public void run()
	{
		// Requires a field set by selectTextField; the field is cleared afterwards, so it must be
		// set again before another run.
		text.selectAll();
		text.requestFocus();
		text = null; 
	}
	
	public static String localize(String name)
	{
		return Application.getInstance().localize( name );
	}
}
