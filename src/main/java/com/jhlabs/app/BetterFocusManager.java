/*
 * Tab traversal sets a flag. The listener on focusOwner reacts to the next non-null owner by
 * storing its text component and scheduling run on the event queue, and run selects the whole
 * text. Takes effect once installed as the current keyboard focus manager.
 */
package com.jhlabs.app;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/**
* Selects the text of text fields and spinners reached by focus traversal and, optionally,
* redirects meta-key presses in dialogs to the menu bar of the owning frame.
*/
public class BetterFocusManager extends DefaultKeyboardFocusManager implements Runnable
{
    private JTextComponent textComponent;
    /**
     * Set only by focusNextComponent and focusPreviousComponent; a null new owner leaves it set,
     * so the next real owner still gets its text selected.
     */
    private boolean traversed;
    private boolean acceleratorFix;
    
    public BetterFocusManager( boolean fixAccelerators )
    {
    	acceleratorFix = fixAccelerators;
        addPropertyChangeListener( "focusOwner", new  PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent event )
            {
				if ( traversed && event.getNewValue() != null )
				{
					selectText( event.getNewValue() );
					traversed = false;
				}
            }
        });
    }

    private void selectText( Object component )
    {
		if ( component instanceof JTextField )
		{
			textComponent = (JTextField) component;
			SwingUtilities.invokeLater(this);
		}
		else if ( component instanceof JSpinner )
		{
			JSpinner spinner = (JSpinner) component;
			// Only spinners with a DefaultEditor expose a text field; custom editors are left
			// alone.
			if (spinner.getEditor() instanceof JSpinner.DefaultEditor)
			{
				textComponent = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
				SwingUtilities.invokeLater(this);
			}
		}
	}

	public void run()
	{
		if (textComponent.getDocument() != null)
		{
			Caret caret = textComponent.getCaret();
			// For text of length 5 the dot goes to 5 and moveDot(0) selects 0 to 5, leaving the
			// caret at the start.
			caret.setDot(textComponent.getDocument().getLength());
			caret.moveDot(0);
		}
	}

    public void focusPreviousComponent(Component aComponent)
    {
        traversed = true;
        super.focusPreviousComponent(aComponent);
    }

    public void focusNextComponent(Component aComponent)
    {
        traversed = true;
        super.focusNextComponent(aComponent);
    }
    
    public boolean dispatchKeyEvent( KeyEvent e )
    {
		// Only key presses with meta held are redirected; typed and released events pass through
		// unchanged.
		if ( acceleratorFix && e.isMetaDown() && e.getID() == KeyEvent.KEY_PRESSED )
		{
			Window window = getFocusedWindow();
			// Only a dialog owned by a JFrame has a menu bar to hand the key to.
			if ( window instanceof JDialog && window.getOwner() instanceof JFrame )
			{
				JDialog dialog = (JDialog) window;
	        	JFrame parent = (JFrame)dialog.getOwner();
	        	JMenuBar menuBar = parent.getJMenuBar();
				if ( menuBar != null )
				{
					// The source and the global focus owner switch to the frame's menu bar before
					// normal dispatch continues.
					e.setSource( menuBar );
					setGlobalFocusOwner( menuBar );
				}
			}
		}
		return super.dispatchKeyEvent( e );
	}
}
