package com.jhlabs.ie.ui;

import com.jhlabs.app.Application;
import com.jhlabs.ie.Palette;
import com.jhlabs.image.PaintingContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Picks a colour by hue, saturation and brightness: a square of saturation (across) and
 * brightness (down) for the current hue, and a hue bar beside it. A pick fires a "color" property
 * change whose new value is the Color. After startup it shows the painting context's foreground
 * colour.
 */
public class ColorChooser extends JPanel implements Palette, PropertyChangeListener {

	private static final int SIZE = 128;
	private static final int BAR = 16;

	private float hue, saturation, brightness;
	private Color color = Color.black;
	/**
	 * Set while this chooser fires its own pick, so the foreground change that follows does not
	 * move the markers (a grey has no hue of its own).
	 */
	private boolean updating;
	private SBSquare square = new SBSquare();
	private HueBar hueBar = new HueBar();

	public ColorChooser() {
		setLayout( new BorderLayout( 4, 0 ) );
		setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		add( square, BorderLayout.CENTER );
		add( hueBar, BorderLayout.EAST );
	}

	/**
	 * The application hears each pick as a "color" change and makes it the foreground colour.
	 */
	public void startup( Application application ) {
		addPropertyChangeListener( (PropertyChangeListener)application );
		PaintingContext.getInstance().addPropertyChangeListener( this );
		setColor( new Color( PaintingContext.getInstance().getFgColor() ) );
	}

	public void shutdown() {
		PaintingContext.getInstance().removePropertyChangeListener( this );
	}

	public String getName() {
		return "showColors";
	}

	/**
	 * Shows a colour without firing a change.
	 */
	public void setColor( Color c ) {
		color = c;
		float[] hsb = Color.RGBtoHSB( c.getRed(), c.getGreen(), c.getBlue(), null );
		hue = hsb[0];
		saturation = hsb[1];
		brightness = hsb[2];
		square.repaint();
		hueBar.repaint();
	}

	private void picked() {
		Color old = color;
		color = Color.getHSBColor( hue, saturation, brightness );
		square.repaint();
		hueBar.repaint();
		updating = true;
		firePropertyChange( "color", old, color );
		updating = false;
	}

	public void propertyChange( PropertyChangeEvent evt ) {
		if ( !updating && "fgColor".equals( evt.getPropertyName() ) )
			setColor( (Color)evt.getNewValue() );
	}

	private static float clamp( float v ) {
		return v < 0 ? 0 : v > 1 ? 1 : v;
	}

	/**
	 * Picks at the pointer on a press and while dragging.
	 */
	abstract class Picker extends JComponent {
		Picker() {
			MouseAdapter m = new MouseAdapter() {
				public void mousePressed( MouseEvent e ) {
					pick( e );
				}
				public void mouseDragged( MouseEvent e ) {
					pick( e );
				}
			};
			addMouseListener( m );
			addMouseMotionListener( m );
		}

		abstract void pick( MouseEvent e );
	}

	class SBSquare extends Picker {
		void pick( MouseEvent e ) {
			saturation = clamp( e.getX() / (float)(getWidth() - 1) );
			brightness = clamp( 1 - e.getY() / (float)(getHeight() - 1) );
			picked();
		}

		public Dimension getPreferredSize() {
			return new Dimension( SIZE, SIZE );
		}

		public void paintComponent( Graphics g ) {
			int w = getWidth();
			int h = getHeight();
			BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
			for ( int y = 0; y < h; y++ )
				for ( int x = 0; x < w; x++ )
					image.setRGB( x, y, Color.HSBtoRGB( hue, x / (float)(w - 1), 1 - y / (float)(h - 1) ) );
			g.drawImage( image, 0, 0, null );
			int mx = (int)(saturation * (w - 1));
			int my = (int)((1 - brightness) * (h - 1));
			g.setColor( brightness > 0.5f ? Color.black : Color.white );
			g.drawOval( mx - 3, my - 3, 6, 6 );
		}
	}

	class HueBar extends Picker {
		void pick( MouseEvent e ) {
			hue = clamp( e.getY() / (float)(getHeight() - 1) );
			picked();
		}

		public Dimension getPreferredSize() {
			return new Dimension( BAR, SIZE );
		}

		public void paintComponent( Graphics g ) {
			int w = getWidth();
			int h = getHeight();
			for ( int y = 0; y < h; y++ ) {
				g.setColor( Color.getHSBColor( y / (float)(h - 1), 1, 1 ) );
				g.drawLine( 0, y, w, y );
			}
			int my = (int)(hue * (h - 1));
			g.setColor( Color.black );
			g.drawRect( 0, my - 1, w - 1, 2 );
		}
	}

}
