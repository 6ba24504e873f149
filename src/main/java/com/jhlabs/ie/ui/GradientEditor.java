package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.image.Gradient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the knots of a gradient in place. The gradient is shown as a strip with a marker under it
 * for each knot at 0..255. Clicking a marker selects its knot, dragging moves it, and clicking
 * under the strip away from a marker adds a knot there. The buttons and boxes below change the
 * selected knot's colour, colour space and blend, or delete it. The first and last visible knots
 * stay at the ends and cannot be deleted. (The gradient also keeps a hidden knot beyond each end,
 * which is not shown.)
 */
public class GradientEditor extends JPanel implements ActionListener {

	private static final String[] TYPES = { Messages.getString( "GradientEditor_RGB" ), //$NON-NLS-1$
			Messages.getString( "GradientEditor_Hue_clockwise" ), Messages.getString( "GradientEditor_Hue_anticlockwise" ) }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] BLENDS = { Messages.getString( "GradientEditor_Linear" ), Messages.getString( "GradientEditor_Spline" ), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString( "GradientEditor_Circle_up" ), Messages.getString( "GradientEditor_Circle_down" ), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString( "GradientEditor_Constant" ) }; //$NON-NLS-1$

	private Gradient gradient;
	private int selected = 1;
	private Strip strip = new Strip();
	private JButton colorButton = new JButton( Messages.getString( "GradientEditor_button_Color" ) ); //$NON-NLS-1$
	private JButton deleteButton = new JButton( Messages.getString( "GradientEditor_button_Delete" ) ); //$NON-NLS-1$
	private JComboBox typeChoice = new JComboBox( TYPES );
	private JComboBox blendChoice = new JComboBox( BLENDS );
	private boolean updating;

	public GradientEditor( Gradient gradient ) {
		this.gradient = gradient;
		setLayout( new BorderLayout() );
		add( strip, BorderLayout.CENTER );
		JPanel controls = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		controls.add( colorButton );
		controls.add( new JLabel( Messages.getString( "GradientEditor_label_Color_space" ) ) ); //$NON-NLS-1$
		controls.add( typeChoice );
		controls.add( new JLabel( Messages.getString( "GradientEditor_label_Blend" ) ) ); //$NON-NLS-1$
		controls.add( blendChoice );
		controls.add( deleteButton );
		add( controls, BorderLayout.SOUTH );
		colorButton.addActionListener( this );
		deleteButton.addActionListener( this );
		typeChoice.addActionListener( this );
		blendChoice.addActionListener( this );
		select( 1 );
	}

	private void select( int knot ) {
		selected = knot;
		updating = true;
		typeChoice.setSelectedIndex( gradient.getKnotType( knot ) );
		blendChoice.setSelectedIndex( (gradient.getKnotBlend( knot ) >> 4) - 1 );
		updating = false;
		deleteButton.setEnabled( !isEndKnot( knot ) );
		strip.repaint();
	}

	private boolean isEndKnot( int knot ) {
		return knot <= 1 || knot >= gradient.getNumKnots() - 2;
	}

	public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if ( updating )
			return;
		if ( source == colorButton ) {
			Color c = JColorChooser.showDialog( this, Messages.getString( "GradientEditor_dialog_Knot_Color" ), new Color( gradient.getKnot( selected ), true ) ); //$NON-NLS-1$
			if ( c != null )
				gradient.setKnot( selected, c.getRGB() );
		} else if ( source == deleteButton ) {
			gradient.removeKnot( selected );
			select( selected - 1 );
		} else if ( source == typeChoice ) {
			gradient.setKnotType( selected, typeChoice.getSelectedIndex() );
		} else if ( source == blendChoice ) {
			gradient.setKnotBlend( selected, (blendChoice.getSelectedIndex() + 1) << 4 );
		}
		strip.repaint();
	}

	/**
	 * The gradient strip and the knot markers under it.
	 */
	class Strip extends JComponent {
		private static final int MARGIN = 6;
		private static final int STRIP_HEIGHT = 32;
		private static final int MARKER_HEIGHT = 10;
		private boolean dragging;

		Strip() {
			MouseAdapter m = new MouseAdapter() {
				public void mousePressed( MouseEvent e ) {
					int position = toPosition( e.getX() );
					int near = knotNear( e.getX() );
					if ( near != -1 ) {
						select( near );
						dragging = !isEndKnot( near );
					} else if ( e.getY() >= STRIP_HEIGHT ) {
						gradient.addKnot( position, gradient.getColor( position / 255f ), Gradient.RGB | Gradient.SPLINE );
						int knot = 1;
						while ( gradient.getKnotPosition( knot ) != position )
							knot++;
						select( knot );
						dragging = true;
					}
				}

				public void mouseDragged( MouseEvent e ) {
					if ( dragging ) {
						// An inner knot stays between its neighbours, so the knot order does not change.
						int position = toPosition( e.getX() );
						int min = gradient.getKnotPosition( selected - 1 ) + 1;
						int max = gradient.getKnotPosition( selected + 1 ) - 1;
						gradient.setKnotPosition( selected, Math.max( min, Math.min( max, position ) ) );
						repaint();
					}
				}

				public void mouseReleased( MouseEvent e ) {
					dragging = false;
				}
			};
			addMouseListener( m );
			addMouseMotionListener( m );
		}

		private int toPosition( int x ) {
			int w = getWidth() - 2 * MARGIN;
			return Math.max( 0, Math.min( 255, (x - MARGIN) * 255 / w ) );
		}

		private int toX( int position ) {
			int w = getWidth() - 2 * MARGIN;
			return MARGIN + position * w / 255;
		}

		/**
		 * The visible knot whose marker is within a few pixels of x, or -1.
		 */
		private int knotNear( int x ) {
			for ( int i = 1; i < gradient.getNumKnots() - 1; i++ ) {
				if ( Math.abs( toX( gradient.getKnotPosition( i ) ) - x ) <= 4 )
					return i;
			}
			return -1;
		}

		public Dimension getPreferredSize() {
			return new Dimension( 256 + 2 * MARGIN, STRIP_HEIGHT + MARKER_HEIGHT + 4 );
		}

		public void paintComponent( Graphics g ) {
			int w = getWidth() - 2 * MARGIN;
			for ( int x = 0; x < w; x++ ) {
				g.setColor( new Color( gradient.getColor( x / (float)(w - 1) ) ) );
				g.drawLine( MARGIN + x, 0, MARGIN + x, STRIP_HEIGHT - 1 );
			}
			for ( int i = 1; i < gradient.getNumKnots() - 1; i++ ) {
				int x = toX( gradient.getKnotPosition( i ) );
				Polygon p = new Polygon();
				p.addPoint( x, STRIP_HEIGHT + 1 );
				p.addPoint( x - 5, STRIP_HEIGHT + 1 + MARKER_HEIGHT );
				p.addPoint( x + 5, STRIP_HEIGHT + 1 + MARKER_HEIGHT );
				g.setColor( new Color( gradient.getKnot( i ) ) );
				g.fillPolygon( p );
				g.setColor( i == selected ? Color.red : Color.black );
				g.drawPolygon( p );
			}
		}
	}

}
