/*
 * Draws straight lines with optional arrowheads at either end. While dragging it shows a plain
 * preview line; when the drag ends it converts the start and current points to composition
 * coordinates and gives the view an ArrowTask holding the paint colour and the current arrowhead
 * settings. The task draws the heads, pulls the shaft ends back so the stroke stays inside them,
 * and pads its bounds for line width and arrowhead width. The customizer's combo boxes and
 * spinners write straight into the tool's fields, and each combo index is used directly as an
 * arrowhead style.
 */
package com.jhlabs.ie.tool;

import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

public class ArrowsTool extends ImageTool
{
	/**
	 * Arrowhead styles. Their values double as combo box indexes in the customizer, so their order
	 * must match the order in which the icons are added there.
	 */
	public static final int ARROWHEAD_NONE = 0;
	public static final int ARROWHEAD_LINE = 1;
	public static final int	ARROWHEAD_HOLLOW = 2;
	public static final int ARROWHEAD_FILLED = 3;
	
	private boolean antialiased = false;
	private int arrowStyleStart = ARROWHEAD_NONE;
	private int arrowStyleEnd = ARROWHEAD_LINE;
	/**
	 * Width and length are multiples of the painting context's line width, applied when the task
	 * draws.
	 */
	private float arrowWidth = 3.0f;
	private float arrowLength = 5.0f;
	
	public ArrowsTool() {
	}
	
	public void setAntialiased( boolean antialiased ) {
		this.antialiased = antialiased;
	}
	
	public boolean isAntialiased() {
		return antialiased;
	}
	
	public void setArrowStyleStart( int arrowStyle ) {
		this.arrowStyleStart = arrowStyle;
	}
	
	public int getArrowStyleStart() {
		return arrowStyleStart;
	}

	public void setArrowStyleEnd( int arrowStyle ) {
		this.arrowStyleEnd = arrowStyle;
	}
	
	public int getArrowStyleEnd() {
		return arrowStyleEnd;
	}

	public void setArrowWidth( float arrowWidth ) {
		this.arrowWidth = arrowWidth;
	}
	
	public float getArrowWidth() {
		return arrowWidth;
	}

	public void setArrowLength( float arrowLength ) {
		this.arrowLength = arrowLength;
	}
	
	public float getArrowLength() {
		return arrowLength;
	}

	public void doDrag( boolean erase ) {
		// Preview only: a bare line in view coordinates with no arrowheads.
		graphics.drawLine( startX, startY, currX, currY );
	}

	public void doEndDrag() {
		// The task gets its own copy of the colour and arrow settings, so later customizer changes
		// don't alter an arrow already drawn.
		view.doTask( new ArrowTask( view.getComposition(), view.XTox(startX), view.YToy(startY), view.XTox(currX), view.YToy(currY),
									view.getPaintColor(event), arrowStyleStart, arrowStyleEnd, arrowWidth, arrowLength ) );
	}

	public String getToolTipText() {
		return "Line Tool";
	}

	public String getHelpText() {
		return "Arrow Tool: Meta key picks color";
	}
	
	class ArrowTask extends DrawingTask
	{
		private float x1, y1, x2, y2;
		private int color;
		private int arrowStyleStart;
		private int arrowStyleEnd;
		private float arrowWidth;
		private float arrowLength;
		
		public ArrowTask( Composition c, int x1, int y1, int x2, int y2, int color, int arrowStyleStart, int arrowStyleEnd, float arrowWidth, float arrowLength ) {
			super( c );
			this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
			this.color = color;
			this.arrowStyleStart = arrowStyleStart;
			this.arrowStyleEnd = arrowStyleEnd;
			this.arrowWidth = arrowWidth;
			this.arrowLength = arrowLength;
		}
		
		public void doDrawing( Graphics2D g ) {
			g.setColor( new Color(color) );
			GeneralPath path = new GeneralPath();
			// Local copies are shortened below, leaving the stored endpoints intact for the bounds
			// that doTask computes.
			float x1 = this.x1, y1 = this.y1, x2 = this.x2, y2 = this.y2;
			if ( !(arrowStyleStart == ARROWHEAD_NONE && arrowStyleEnd == ARROWHEAD_NONE) ) {
				float lineWidth = ArrowsTool.this.getPaintingContext().getLineWidth();
				float dx = this.x2 - this.x1;
				float dy = this.y2 - this.y1;
				float length = (float)Math.sqrt( dx*dx + dy*dy );
				// The angle points from start to end; the start head is turned by PI so that it
				// points backwards.
				double	angle = Math.atan2( dy, dx );
				// Heads are stroked with a plain BasicStroke of the line width rather than the
				// context's stroke.
				g.setStroke( new BasicStroke( lineWidth ) );
				if ( arrowStyleStart != ARROWHEAD_NONE )
					drawArrowHead( g, this.x1, this.y1, angle+Math.PI, arrowWidth*lineWidth, arrowLength*lineWidth, arrowStyleStart );
				if ( arrowStyleEnd != ARROWHEAD_NONE )
					drawArrowHead( g, this.x2, this.y2, angle, arrowWidth*lineWidth, arrowLength*lineWidth, arrowStyleEnd );
				// Pull the line ends back so they don't poke through the arrowheads
				float f1 = shortenAmount(arrowStyleStart) * lineWidth;
				// Example: with line width 2 and arrow length 5, a filled end head gives f2 = 10,
				// so the shaft stops 10 units short, at the head's base; a line head trims only
				// 0.5 * 2 = 1 unit.
				x1 += f1*dx/length;
				y1 += f1*dy/length;
				float f2 = shortenAmount(arrowStyleEnd) * lineWidth;
				x2 -= f2*dx/length;
				y2 -= f2*dy/length;
			}
			// The shaft itself uses the context's stroke.
			g.setStroke( ArrowsTool.this.getPaintingContext().getStroke() );
			path.moveTo( x1, y1 );
			path.lineTo( x2, y2 );
			g.draw( path );
		}
		
		/**
		 * Hollow and filled heads are closed triangles, so the shaft must stop at their base,
		 * arrowLength deep. A line head or no head trims only half a unit, scaled later by the
		 * line width.
		 */
		private float shortenAmount( int arrowStyle ) {
			switch ( arrowStyle ) {
				case ARROWHEAD_HOLLOW:
				case ARROWHEAD_FILLED:
					return arrowLength;
				default:
					return 0.5f;
			}
		}
		
		/**
		 * Draws in a local frame: the tip is at the origin and +x points along the line, so the
		 * barbs sit at (-length, ±width). The base therefore spans 2 * width. The saved transform
		 * is restored afterwards so later drawing is unaffected.
		 */
		public void drawArrowHead( Graphics2D g, float x, float y, double angle, float width, float length, int arrowStyle ) {
			AffineTransform t = g.getTransform();
			g.translate( x, y );
			g.rotate( angle );
			
			GeneralPath path = new GeneralPath();
			path.moveTo( -length, width );
			path.lineTo( 0, 0 );
			path.lineTo( -length, -width );
			// Closing the path makes a triangle for hollow and filled heads; a line head stays an
			// open V.
			if ( arrowStyle != ARROWHEAD_LINE )
				path.closePath();

			// A filled head is filled and then also outlined, so its edge matches the stroke
			// width.
			if ( arrowStyle == ARROWHEAD_FILLED )
				g.fill( path );
			g.draw( path );

			g.setTransform( t );
		}

		
		public void doTask() {
			// Bounding box of the endpoints, with +1 so a horizontal or vertical line still has
			// extent. Example: (10,20) to (30,20) gives x 10, y 20, size 21 x 1.
			Rectangle r = new Rectangle( (int)Math.min(x1,x2), (int)Math.min(y1,y2), (int)Math.abs(x2-x1)+1, (int)Math.abs(y2-y1)+1 );
			float f = ArrowsTool.this.getPaintingContext().getLineWidth();
			// Rounds the line width to the nearest integer for the first margin.
			int i = (int)(f+0.5f);
			r.grow( i, i );
			// Extra margin for the arrowhead's half-width plus one. Example: with line width 2 and
			// arrow width 3, the box grows by 2 and then by 1 + 6 = 7, so 9 on each side.
			r.grow( 1+(int)(f*arrowWidth+0.5f), 1+(int)(f*arrowWidth+0.5f) );
			doTask( r );
		}
	}
	
	public boolean hasCustomizer() {
		return true;
	}
	
	public java.awt.Component getCustomizer() {
		return new ArrowToolCustomizer();
	}
	
	protected class ArrowToolCustomizer extends ImageTool.DrawingToolCustomizer implements ActionListener {
		private ArrowsTool tool;
		private JComboBox arrowStyleStart, arrowStyleEnd;
		private JSpinner arrowWidth, arrowLength;
		
		public ArrowToolCustomizer() {
			super();
			// One icon instance is shared as the "none" entry of both combos.
			Icon noneIcon = getIcon("arrow_none.png");
			add( new JLabel( "Arrowheads:", SwingConstants.RIGHT ) );
			arrowStyleStart = new JComboBox();
			arrowStyleStart.setToolTipText( "The arrowhead at the start of the line" );
			arrowStyleStart.addItem( noneIcon );
			arrowStyleStart.addItem( getIcon("arrow_l_line.png") );
			arrowStyleStart.addItem( getIcon("arrow_l_hollow.png") );
			arrowStyleStart.addItem( getIcon("arrow_l_filled.png") );
			arrowStyleStart.addActionListener( this );
			add( arrowStyleStart );
			arrowStyleEnd = new JComboBox();
			arrowStyleEnd.setToolTipText( "The arrowhead at the end of the line" );
			arrowStyleEnd.addItem( noneIcon );
			arrowStyleEnd.addItem( getIcon("arrow_r_line.png") );
			arrowStyleEnd.addItem( getIcon("arrow_r_hollow.png") );
			arrowStyleEnd.addItem( getIcon("arrow_r_filled.png") );
			arrowStyleEnd.addActionListener( this );
			add( arrowStyleEnd );
			this.arrowWidth = addSizeSpinner("Width:");
			this.arrowLength = addSizeSpinner("Length:");
		}
		
		private Icon getIcon( String file ) {
			return new ImageIcon( getClass().getResource(file) );
		}
		
		/**
		 * Spinners hold Float values from 0 to 100 in steps of 1. The initial 1 is replaced by
		 * setObject, and edits reach stateChanged through this listener.
		 */
		private JSpinner addSizeSpinner( String label ) {
			add( new JLabel( label, SwingConstants.RIGHT ) );
			Float value = new Float(1.0f);
			Float min = new Float(0.0f);
			Float max = new Float(100.0f);
			Float stepSize = new Float(1.0f);
			SpinnerNumberModel	model = new SpinnerNumberModel( value, min, max, stepSize );
			JSpinner spinner = new JSpinner( model );
			spinner.addChangeListener( this );
			add( spinner );
			return spinner;
		}

		/**
		 * Until this runs, tool is null and both listeners ignore events. The tool is assigned
		 * before the controls are set, so any events they fire write the same values back.
		 */
		public void setObject( Object object ) {
			super.setObject( object );
			this.tool = (ArrowsTool) object;
			arrowStyleStart.setSelectedIndex( tool.getArrowStyleStart() );
			arrowStyleEnd.setSelectedIndex( tool.getArrowStyleEnd() );
			arrowWidth.setValue( new Float(tool.getArrowWidth()) );
			arrowLength.setValue( new Float(tool.getArrowLength()) );
		}
	
		public void stateChanged( ChangeEvent event ) {
			// The superclass handles the inherited drawing controls first.
			super.stateChanged( event );
			Object source = event.getSource();
			if ( tool != null ) {
				if ( source == arrowWidth ) {
					float value = ((SpinnerNumberModel)arrowWidth.getModel()).getNumber().floatValue();
					tool.setArrowWidth( value );
				}
				else if ( source == arrowLength ) {
					float value = ((SpinnerNumberModel)arrowLength.getModel()).getNumber().floatValue();
					tool.setArrowLength( value );
				}
			}
		}

		public void actionPerformed( ActionEvent event ) {
			Object source = event.getSource();
			if ( tool != null ) {
				if ( source == arrowStyleStart ) {
					int index = arrowStyleStart.getSelectedIndex();
					// The selected index is stored directly as an ARROWHEAD constant.
					tool.setArrowStyleStart( index );
				}
				else if ( source == arrowStyleEnd ) {
					int index = arrowStyleEnd.getSelectedIndex();
					tool.setArrowStyleEnd( index );
				}
			}
		}
	}
}
