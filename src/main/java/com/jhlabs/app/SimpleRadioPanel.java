package com.jhlabs.app;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A titled column of radio buttons, one per label, of which exactly one is selected. The first
 * button starts selected.
 */
public class SimpleRadioPanel extends JPanel
{
	private JRadioButton[] buttons;

	public SimpleRadioPanel( String title, String[] labels )
	{
		// Zero rows means one row per component in a single column, with the title above the first
		// button.
		setLayout( new GridLayout( 0, 1 ) );
		if ( title != null )
			add( new JLabel( title ) );
		ButtonGroup group = new ButtonGroup();
		buttons = new JRadioButton[labels.length];
		for ( int i = 0; i < labels.length; i++ )
		{
			// Only the first button starts selected; with no labels nothing is selected and
			// getSelectedIndex gives -1.
			buttons[i] = new JRadioButton( labels[i], i == 0 );
			group.add( buttons[i] );
			add( buttons[i] );
		}
	}

	/**
	 * Returns the index of the selected button, in the order the labels were given, or -1 if
	 * there are no buttons.
	 */
	public int getSelectedIndex()
	{
		for ( int i = 0; i < buttons.length; i++ )
		{
			if ( buttons[i].isSelected() )
				return i;
		}
		return -1;
	}
}
