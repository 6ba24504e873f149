package com.jhlabs.ie;

import com.jhlabs.app.DocumentWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Holds one CompositionView inside a scroll pane.
 */
public class CompositionWindow extends DocumentWindow {
	private CompositionView view;
	private JScrollPane scrollPane;

    public CompositionWindow( CompositionDocument document, CompositionController controller, Container desktop ) {
		super( document, controller, desktop );

		view = new CompositionView( controller, document, this );
		scrollPane = new JScrollPane( view );
		scrollPane.setBorder( null );
		// The arrow keys nudge the selection (see CompositionController.makeDocumentWindow), so
		// the scroll pane must not take them to scroll.
		int[] arrows = { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT };
		for ( int i = 0; i < arrows.length; i++ )
			scrollPane.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( arrows[i], 0 ), "none" );
		this.getContentPane().add( scrollPane, BorderLayout.CENTER );

		Dimension size = new Dimension( 800, 600 );
		Composition composition = document.getComposition();
        // Initial size is the composition size capped at 740x540. Example: 1000x400 gives 740x400.
        setSize( Math.min( composition.getWidth(), size.width-60 ), Math.min( composition.getHeight(), size.height-60 ) );
		
		enableCommands();
		view.requestFocus();
	}

	public CompositionView getCompositionView() {
		return view;
	}
	public void dispose() {
		// The view unregisters its listeners before the window goes.
		view.dispose();
		super.dispose();
	}
	
	/**
	 * Fits the window around the view at its scale, capped at 740x540 as in the constructor.
	 */
	public void sizeToFit() {
		pack();
		setSize( Math.min( getWidth(), 740 ), Math.min( getHeight(), 540 ) );
	}

    public void enableCommands() {
        // Rebinds the current tool to this view before commands are enabled.
        view.setToolFocus();
        super.enableCommands();
    }
}
