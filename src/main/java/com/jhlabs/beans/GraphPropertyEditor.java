/*
 * Display editor that draws an int array as three curves, one per packed red, green and blue
 * channel, on a 256 by 256 plot. getValue returns null, and alwaysRefresh returns true. setValue
 * must follow getCustomEditor, because that call creates the Graph component that setValue feeds.
 */
package com.jhlabs.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;

class GraphPropertyEditor extends AbstractPropertyEditor {
	protected Graph graph;

	public GraphPropertyEditor( String name, String property ) {
		super( name, property );
	}

	public Component getCustomEditor() {
		graph = new Graph();
		return graph;
	}

	public Object getValue() {
		return null;
	}

	public void setValue( Object obj ) {
		graph.setGraph( (int[])obj );
	}

	public boolean alwaysRefresh() {
		return true;
	}

	class Graph extends JComponent {
		private int[] graph;

		public Dimension getMinimumSize() {
			// 258 leaves room for the plot area, filled from 1 to 256, and the border rectangle
			// drawn from 0 to 256.
			return new Dimension( 258, 258 );
		}

		public Dimension getPreferredSize() {
			return new Dimension( 258, 258 );
		}
		
		public void setGraph( int[] graph ) {
			this.graph = graph;
			repaint();
		}
		
		/**
		 * Reads the graph field and needs at least 256 entries. shift is the bit shift of the
		 * channel: 16 for red, 8 for green, 0 for blue.
		 */
		protected void graph( Graphics2D g, int[] data, int shift ) {
			GeneralPath path = new GeneralPath();
			
			for ( int i=0; i<256; i++ ) { 
				// Flips the 0 to 255 channel value so that larger values plot higher: 0 maps to y
				// 256 on the bottom edge and 255 maps to y 1 at the top.
				int n = 255 - ((graph[i] >> shift) & 0xff) + 1;
				if ( i == 0 )
					path.moveTo( i, n );
				else
					path.lineTo( i, n );
			}
			g.draw( path );
		}

		public void paintComponent( Graphics g ) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			// Nothing is drawn, not even the background, until setGraph supplies data.
			if ( graph == null )
				return;

			g.setColor( Color.white );
			g.fillRect( 1, 1, 256, 256 );
			g.setColor( Color.lightGray );
			// A light reference diagonal from bottom left to top right, drawn under the three
			// channel curves.
			g.drawLine( 1, 256, 256, 1 );
			g.setColor( Color.black );
			g.drawRect( 0, 0, 256, 256 );
			g.setColor( Color.red );
			graph( g2, graph, 16 );
			g.setColor( Color.green );
			graph( g2, graph, 8 );
			g.setColor( Color.blue );
			graph( g2, graph, 0 );
		} 
	}
}
