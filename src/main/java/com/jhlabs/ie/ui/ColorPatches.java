/*
 * Paints the painting context's background patch and then the foreground patch over it. A click is
 * tested against the foreground rectangle first, then the background. It opens a colour dialog
 * seeded with that colour, and a confirmed choice is written back to the context; cancel changes
 * nothing. The component stores no colours itself, only reads the context.
 */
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
 * foreground one in front. Clicking a patch lets the user choose its colour. It listens to the
 * context, so it shows changes made elsewhere.
 */
public class ColorPatches extends JComponent implements PropertyChangeListener {

	/**
	 * The patches overlap from (14,14) to (26,26); a click there picks the foreground, which is
	 * also the patch drawn on top.
	 */
	private static final Rectangle FG = new Rectangle( 2, 2, 24, 24 );
	private static final Rectangle BG = new Rectangle( 14, 14, 24, 24 );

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
			// Color(int, true) keeps the stored alpha, so the dialog starts from the full ARGB
			// value.
			Color c = JColorChooser.showDialog( this, "Foreground Color", new Color( paintingContext.getFgColor(), true ) );
			if ( c != null )
				paintingContext.setFgColor( c.getRGB() );
		} else if ( BG.contains( x, y ) ) {
			Color c = JColorChooser.showDialog( this, "Background Color", new Color( paintingContext.getBgColor(), true ) );
			if ( c != null )
				paintingContext.setBgColor( c.getRGB() );
		}
	}

	public Dimension getPreferredSize() {
		// 40 is the background patch's far edge, 14 + 24, plus a 2-pixel margin.
		return new Dimension( 40, 40 );
	}

	public void paintComponent( Graphics g ) {
		// Color(int) drops the alpha byte, so a translucent colour is shown opaque.
		paintPatch( g, BG, new Color( paintingContext.getBgColor() ) );
		paintPatch( g, FG, new Color( paintingContext.getFgColor() ) );
	}

	private void paintPatch( Graphics g, Rectangle r, Color c ) {
		g.setColor( c );
		g.fillRect( r.x, r.y, r.width, r.height );
		g.setColor( Color.black );
		// drawRect covers width + 1 pixels, so subtracting one keeps the outline on the filled
		// area.
		g.drawRect( r.x, r.y, r.width - 1, r.height - 1 );
	}

	/**
	 * Any property change of the context causes a repaint, not only colour changes.
	 */
	public void propertyChange( PropertyChangeEvent evt ) {
		repaint();
	}

}
