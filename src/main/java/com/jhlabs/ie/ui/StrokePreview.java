/*
 * Draws a black sample line with the painting context's current stroke, and redraws it when the
 * context's stroke property changes.
 */
package com.jhlabs.ie.ui;

import com.jhlabs.image.PaintingContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class StrokePreview extends JComponent implements PropertyChangeListener {

	private PaintingContext paintingContext;
	
	public StrokePreview( PaintingContext paintingContext ) {
		this.paintingContext = paintingContext;
	}

	/**
	 * Listens to the context only while shown in a window, so the context keeps no preview whose
	 * window is gone.
	 */
	public void addNotify() {
		super.addNotify();
		paintingContext.addPropertyChangeListener( this );
	}

	public void removeNotify() {
		paintingContext.removePropertyChangeListener( this );
		super.removeNotify();
	}
	
	public Dimension getPreferredSize() {
		return new Dimension( 64, 32 );
	}
	
	public void paint( Graphics g ) {
		Dimension d = getSize();
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor( Color.black );
		g2.setStroke( paintingContext.getStroke() );
		// The line runs at y = 16 with 10-pixel margins, halfway down the preferred 32-pixel
		// height; at the preferred width of 64 it spans x = 10 to 54.
		g2.drawLine( 10, 16, d.width-10, 16 );
	}
	
	public void propertyChange( PropertyChangeEvent evt ) {
		if ( "stroke".equals( evt.getPropertyName() ) ) //$NON-NLS-1$
			repaint();
	}

	/**
	 * Centered alignment on both axes, used by box layouts to place the preview in the middle.
	 */
	public float getAlignmentX() {
		return 0.5f;
	}

	public float getAlignmentY() {
		return 0.5f;
	}

}
