package com.jhlabs.ie.ui;

import com.jhlabs.image.PaintingContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * The foreground and background colours of a painting context as two overlapping patches, the
 * foreground one in front. Clicking a patch lets the user choose its colour; clicking the small
 * arrow swaps the two colours, and the small black and white patches reset them. It listens to the
 * context, so it shows changes made elsewhere.
 */
public class ColorPatches extends JComponent implements PropertyChangeListener {

	private static final Rectangle FG = new Rectangle( 2, 2, 24, 24 );
	private static final Rectangle BG = new Rectangle( 14, 14, 24, 24 );
	private static final Rectangle SWAP = new Rectangle( 28, 2, 10, 10 );
	private static final Rectangle RESET = new Rectangle( 2, 28, 10, 10 );

	private PaintingContext paintingContext;

	public ColorPatches( PaintingContext paintingContext ) {
		this.paintingContext = paintingContext;
		paintingContext.addPropertyChangeListener( this );
		addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				clicked( e.getX(), e.getY() );
			}
		} );
	}

	private void clicked( int x, int y ) {
		if ( FG.contains( x, y ) ) {
			Color c = JColorChooser.showDialog( this, "Foreground Color", new Color( paintingContext.getFgColor(), true ) );
			if ( c != null )
				paintingContext.setFgColor( c.getRGB() );
		} else if ( BG.contains( x, y ) ) {
			Color c = JColorChooser.showDialog( this, "Background Color", new Color( paintingContext.getBgColor(), true ) );
			if ( c != null )
				paintingContext.setBgColor( c.getRGB() );
		} else if ( SWAP.contains( x, y ) ) {
			int fg = paintingContext.getFgColor();
			paintingContext.setFgColor( paintingContext.getBgColor() );
			paintingContext.setBgColor( fg );
		} else if ( RESET.contains( x, y ) ) {
			paintingContext.setFgColor( 0xff000000 );
			paintingContext.setBgColor( 0xffffffff );
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension( 40, 40 );
	}

	public void paintComponent( Graphics g ) {
		paintPatch( g, BG, new Color( paintingContext.getBgColor() ) );
		paintPatch( g, FG, new Color( paintingContext.getFgColor() ) );

		// Swap arrow: a line with a head at each end.
		g.setColor( Color.black );
		int x = SWAP.x, y = SWAP.y;
		g.drawLine( x + 1, y + 1, x + 8, y + 1 );
		g.drawLine( x + 8, y + 1, x + 8, y + 8 );
		g.drawLine( x + 1, y + 1, x + 3, y - 1 );
		g.drawLine( x + 1, y + 1, x + 3, y + 3 );
		g.drawLine( x + 8, y + 8, x + 6, y + 6 );
		g.drawLine( x + 8, y + 8, x + 10, y + 6 );

		// Reset patches: black in front of white.
		paintPatch( g, new Rectangle( RESET.x + 4, RESET.y + 4, 6, 6 ), Color.white );
		paintPatch( g, new Rectangle( RESET.x, RESET.y, 6, 6 ), Color.black );
	}

	private void paintPatch( Graphics g, Rectangle r, Color c ) {
		g.setColor( c );
		g.fillRect( r.x, r.y, r.width, r.height );
		g.setColor( Color.black );
		g.drawRect( r.x, r.y, r.width - 1, r.height - 1 );
	}

	public void propertyChange( PropertyChangeEvent evt ) {
		repaint();
	}

}
