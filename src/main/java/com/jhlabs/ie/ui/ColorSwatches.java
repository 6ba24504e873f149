package com.jhlabs.ie.ui;

import com.jhlabs.image.PaintingContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A grid of colour swatches. Clicking a swatch fires a "color" property change whose new value is
 * the swatch's Color. It starts with the 216-colour web palette.
 */
public class ColorSwatches extends JComponent {

	private static final int SIZE = 10;
	private static final int COLUMNS = 18;

	private Color[] palette;

	public ColorSwatches() {
		setWebPalette();
		addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				int i = indexAt( e.getX(), e.getY() );
				if ( i >= 0 ) {
					PaintingContext.getInstance().setFgColor( palette[i].getRGB() );
					firePropertyChange( "color", null, palette[i] );
				}
			}
		} );
	}

	/**
	 * The 216 colours whose components are each a multiple of 0x33.
	 */
	public void setWebPalette() {
		Color[] p = new Color[216];
		int i = 0;
		for ( int r = 0; r < 6; r++ )
			for ( int g = 0; g < 6; g++ )
				for ( int b = 0; b < 6; b++ )
					p[i++] = new Color( r * 0x33, g * 0x33, b * 0x33 );
		setPalette( p );
	}

	public void setPalette( Color[] palette ) {
		this.palette = palette;
		revalidate();
		repaint();
	}

	public Color[] getPalette() {
		return palette;
	}

	private int columns() {
		return Math.max( 1, getWidth() / SIZE );
	}

	/**
	 * The index of the swatch under a point, or -1 for none.
	 */
	private int indexAt( int x, int y ) {
		int column = x / SIZE;
		int columns = columns();
		if ( x < 0 || y < 0 || column >= columns )
			return -1;
		int i = (y / SIZE) * columns + column;
		return i < palette.length ? i : -1;
	}

	public Dimension getPreferredSize() {
		return new Dimension( COLUMNS * SIZE, ((palette.length + COLUMNS - 1) / COLUMNS) * SIZE );
	}

	public void paintComponent( Graphics g ) {
		int columns = columns();
		for ( int i = 0; i < palette.length; i++ ) {
			int x = (i % columns) * SIZE;
			int y = (i / columns) * SIZE;
			g.setColor( palette[i] );
			g.fillRect( x, y, SIZE - 1, SIZE - 1 );
		}
	}

}
