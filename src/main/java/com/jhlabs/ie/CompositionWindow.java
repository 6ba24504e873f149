package com.jhlabs.ie;

import com.jhlabs.app.DocumentWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Holds one CompositionView inside a scroll pane.
 */
public class CompositionWindow extends DocumentWindow {
	private CompositionView view;
	private JScrollPane scrollPane;

    public CompositionWindow( CompositionDocument document, CompositionController application, Container desktop ) {
		super( document, application, desktop );

		view = new CompositionView( application, document, this );
		scrollPane = new JScrollPane( view );
		scrollPane.setBorder( null );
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
	
	public void sizeToFit() {
	}

    public void enableCommands() {
        // Rebinds the current tool to this view before commands are enabled.
        view.setToolFocus();
        super.enableCommands();
    }
}
