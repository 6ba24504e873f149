/*
 * Swing component that draws a composition scaled and centred inside a scroll pane and passes
 * mouse and key input to the application's current tool. An image pixel maps to a view pixel by
 * multiplying by scale and adding the origin. xToX/yToY and XTox/YToy convert in each direction,
 * and painting, the grid, the selection and the event handlers rely on them. Painting lays down a
 * gray and checked background, then the composite image for the clipped area, the grid, the
 * selection outline and the tool's overlay. It listens to the composition for repaint and resize
 * events and to the application for tool changes, and dispose removes those two listeners.
 */
package com.jhlabs.ie;

import com.jhlabs.app.Task;
import com.jhlabs.composite.MarchingAntsOp;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.ie.tool.ArrowTool;
import com.jhlabs.image.ImageUtils;
import com.jhlabs.image.TileCache;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;

public class CompositionView extends JComponent implements Scrollable, MouseListener, MouseMotionListener, KeyListener, CompositionListener, PropertyChangeListener {

    private CompositionDocument document;
    /**
     * View-pixel offset of the image's top-left corner. setBounds sets it, and it is nonzero only
     * when the component is larger than the scaled image.
     */
    private float xOrigin = 0, yOrigin = 0;
	/**
	 * View pixels per image pixel. setScale ignores values above 16.
	 */
	private float scale = 1.0f;
	private boolean showGrid = false;
	private boolean showSelection = true;
	/**
	 * Incremented on each selection draw, so the outline's dash pattern shifts between paints.
	 */
	private int marchingAntPhase = 0;
    private CompositionController controller;
	private boolean marchingAntsEnabled = true;
	/**
	 * Reused by getViewTransform, so each call returns and overwrites this same object.
	 */
	private AffineTransform transform = new AffineTransform();
	/**
	 * Drawn on top of everything else at the end of paintView when set.
	 */
	public TileCache tileCache;
    private CompositionWindow window;

    /**
     * Registers as mouse, key, composition and property listener. dispose must be called to remove
     * the composition and property registrations.
     */
    public CompositionView( CompositionController controller, CompositionDocument document, CompositionWindow window ) {
		this.controller = controller;
		this.document = document;
		this.window = window;

		Composition composition = document.getComposition();

        setDoubleBuffered( true );
        setAutoscrolls( true );
        setBackground( Color.gray );
        addMouseListener( this );
        addKeyListener( this );
        composition.addCompositionListener( this );
		document.getApplication().addPropertyChangeListener( this );
		// The origin is still zero here, so this sets the size to the scaled image size.
		setSize( xToX( document.getWidth() ), yToY( document.getHeight() ) );
		revalidate();
		
		// Sets the cursor for a tool that is already active, because propertyChange only reacts to
		// later tool changes.
		Tool tool = getCompositionApplication().getTool();
		if ( tool != null ) {
			tool.setCursor( this );
		}
	}
	
	/**
	 * Detaches the tool only if it points at this view, so a tool serving another view keeps it.
	 */
	public void dispose() {
		Tool tool = getTool( null );
		if ( tool != null && tool.getView() == this ) {
			tool.setView( null );
		}
		document.getComposition().removeCompositionListener( this );
		document.getApplication().removePropertyChangeListener( this );
	}

	/**
	 * Centres the scaled image when the component is larger. For example, width 501 and a scaled
	 * image of 300 give xOrigin (201)/2 = 100 by integer division. A scaled image wider than the
	 * component gives 0, and the scroll pane scrolls instead.
	 */
	public void setBounds( int x, int y, int width, int height ) {
		super.setBounds( x, y, width, height );
		Dimension d = getSize();
		Composition composition = document.getComposition();
		int w = (int)(scale*composition.getWidth());
		int h = (int)(scale*composition.getHeight());
		xOrigin = Math.max( 0, (d.width-w)/2 );
		yOrigin = Math.max( 0, (d.height-h)/2 );
	}

    public boolean isFocusTraversable() {
		return true;
	}

	public CompositionDocument getDocument() {
		return document;
	}

    public Composition getComposition() {
        return document.getComposition();
    }

	public void zoomBy( double factor ) {
		setScale( (float)(scale*factor) );
	}
	
	/**
	 * Chooses 1, 2, 4 or 8 from the smaller viewport-to-image ratio. For example, a 100x50 image
	 * in a 450x300 viewport gives min(4.5, 6) = 4.5, so the scale is 4. Any ratio below 2 gives 1,
	 * so this never zooms out. The parent must be a JViewport.
	 */
	public void zoomToFit() {
		Dimension size = ((JViewport)getParent()).getExtentSize();
		double d = Math.min( size.width/(double)document.getWidth(), size.height/(double)document.getHeight() );
		if (  d < 2 ) {
			setScale( 1.0f );
		} else if ( d < 4 ) {
			setScale( 2.0f );
		} else if ( d < 8 ) {
			setScale( 4.0f );
		} else {
			setScale( 8.0f );
		}
	}

	/**
	 * Only a value of at most 16 that differs from the current one takes effect. The component is
	 * then resized to the new scaled image size, revalidated and repainted.
	 */
	public void setScale( float scale ) {
		if ( this.scale != scale && scale <= 16 ) {
			this.scale = scale;
			setSize( xToX( document.getWidth() ), yToY( document.getHeight() ) );
			revalidate();
			repaint();
		}
	}

	public float getScale() {
		return scale;
	}

	public void setShowSelection( boolean showSelection ) {
		this.showSelection = showSelection;
		repaint();
	}

	public boolean getShowSelection() {
		return showSelection;
	}

	public void setShowGrid( boolean showGrid ) {
		this.showGrid = showGrid;
		repaint();
	}
	
	public boolean getShowGrid() {
		return showGrid;
	}
	
	/**
	 * Image to view coordinates, truncated by the cast. For example, scale 4 and xOrigin 10 map
	 * image x 3 to 22.
	 */
	public int xToX( int x ) {
		return (int)(x*scale + xOrigin);
	}
	
	public int yToY( int y ) {
		return (int)(y*scale + yOrigin);
	}

	/**
	 * View to image coordinates. With scale 4 and xOrigin 10, view x 25 gives 15/4, truncated to
	 * 3. View x 8 gives -0.5, which truncates toward zero to 0 rather than -1.
	 */
	public int XTox( int x ) {
		return (int)((x- xOrigin)/scale);
	}
	
	public int YToy( int y ) {
		return (int)((y - yOrigin)/scale);
	}
	
	/**
	 * Translates and then scales, so an image point p maps to origin + scale*p, as xToX does but
	 * without truncation.
	 */
	public AffineTransform getViewTransform() {
		transform.setToTranslation( xOrigin, yOrigin );
		transform.scale( scale, scale );
		return transform;
	}
	
	public CompositionApplication getCompositionApplication() {
		return (CompositionApplication)document.getApplication();
	}
	
	/**
	 * The event is not consulted. The result is the application's single current tool and may be
	 * null.
	 */
	public Tool getTool( MouseEvent e ) {
        return getCompositionApplication().getTool();
	}

	/**
	 * Scaled image size without the origin offset. It also serves as the preferred viewport size.
	 */
	public Dimension getPreferredSize() {
		return new Dimension( (int)(scale*document.getWidth()), (int)(scale*document.getHeight()) );
	}

    public BufferedImage getActiveImage() {
        return document.getActiveImage();
    }
    
    public BufferedImage getSelection() {
    	return document.getSelection();
    }
    
    public Frame getFrame() {
		return getCompositionApplication().getFrame();
    }
    
    /**
     * Fills the whole component gray, then paints a checkerboard under the scaled image area and a
     * dark frame one pixel outside it.
     */
    public void paintBackground( Graphics g ) {
		Dimension size = getSize();
        g.setColor( Color.gray );
        g.fillRect( 0, 0, size.width, size.height );

		Composition composition = getComposition();
		int w = (int)(scale*composition.getWidth());
		int h = (int)(scale*composition.getHeight());
		ImageUtils.paintCheckedBackground( this, g, (int)xOrigin, (int)yOrigin, w, h );
		g.setColor( Color.darkGray );
		g.drawRect( (int)xOrigin-1, (int)yOrigin-1, w+1, h+1 );
	}

	/**
	 * Draws a line at every image-pixel boundary inside r, including the far edge, hence the +1.
	 * Lines run from view 0 to the scaled image's right or bottom edge. paintView calls this only
	 * at scale 4 or more.
	 */
	public void paintGrid( Graphics2D g, Rectangle r ) {
		int x2 = xToX( document.getWidth() );
		int y2 = yToY( document.getHeight() );
	
		g.setColor( Color.gray );
		for ( int y = r.y; y < r.y+r.height+1; y++ ) {
			int yy = yToY( y );
			g.drawLine( 0, yy, x2, yy );
		}
		for ( int x = r.x; x < r.x+r.width+1; x++ ) {
			int xx = xToX( x );
			g.drawLine( xx, 0, xx, y2 );
		}
	}

	/**
	 * Draws the composition's composite image, stretching image rectangle r onto its view
	 * rectangle. Nearest-neighbour interpolation keeps zoomed pixels as sharp squares. Nothing is
	 * drawn while there is no composite image.
	 */
	public void paintImage( Graphics2D g, Rectangle r, BufferedImage image ) {
		BufferedImage im = getComposition().getCompositeImage();
		if ( im != null ) {
			g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
			g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
			g.drawImage( im, xToX(r.x), yToY(r.y), xToX(r.x+r.width), yToY(r.y+r.height), r.x, r.y, r.x+r.width, r.y+r.height, this );
		}
	}

	/**
	 * Draws only the selection outline, straight onto the component's graphics outside the normal
	 * paint cycle, and advances the ant phase. It is synchronized on the view, so concurrent
	 * callers draw one at a time. It is skipped while a floating selection exists.
	 */
	public synchronized void paintMarchingAnts() {
		if ( marchingAntsEnabled && showSelection ) {
			Composition composition = getComposition();
			if ( !composition.hasFloatingSelection() ) {
				Graphics2D g = (Graphics2D)this.getGraphics();
				int adj = (int)scale;

				Dimension size = this.getSize();
				Rectangle r = g.getClipBounds();
				Rectangle r1 = new Rectangle( 0, 0, size.width, size.height );
				if ( r != null )
					r1 = r1.intersection( r );

				// Converts the visible view area to image pixels, rounded outward as in paintView.
				r1 = new Rectangle( XTox( r1.x ), YToy( r1.y ), XTox( r1.x+r1.width+adj-1 )-XTox( r1.x ), YToy( r1.y+r1.height+adj-1 )-YToy( r1.y ) );

				g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
				paintSelection( g, r1, composition.getSelectionLayer() );
				g.dispose();
			}
		}
	}

	/**
	 * Clips r to the selected bounds grown by one pixel, so the edge just outside the selection
	 * stays visible, and then to the image. That part of the selection layer is copied, scaled,
	 * into a temporary ARGB image, MarchingAntsOp turns it into the outline, and the result is
	 * drawn at the matching view position. Nothing is drawn when there are no selected bounds.
	 */
	public void paintSelection( Graphics2D g, Rectangle r, Layer layer ) {
		Composition composition = getComposition();
		Rectangle selectedBounds = composition.getSelectedBounds();
		boolean alpha = false;

		if ( selectedBounds != null ) {
			r = r.intersection( selectedBounds );
			r.grow( 1, 1 );
			r = r.intersection( new Rectangle( 0, 0, composition.getWidth(), composition.getHeight() ) );
			int x1 = xToX( r.x );
			int y1 = yToY( r.y );
			int x2 = xToX( r.x+r.width );
			int y2 = yToY( r.y+r.height );
			// Clipping can leave an empty area, which gives x2 <= x1. Creating a zero-size
			// BufferedImage would throw, so this guard is required.
			if ( x2 > x1 && y2 > y1 ) {
				BufferedImage im1 = layer.getImage();
				BufferedImage im2 = new BufferedImage( x2-x1, y2-y1, BufferedImage.TYPE_INT_ARGB );
				Graphics2D g2 = im2.createGraphics();
				if ( alpha ) {
					g2.setColor( Color.blue );
					g2.fillRect( 0, 0, x2-x1, y2-y1 );
					g2.setComposite( AlphaComposite.DstIn );
					g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.5f ) );
				}
				g2.drawImage( im1, 0, 0, x2-x1, y2-y1, r.x, r.y, r.x+r.width, r.y+r.height, this );
				g2.dispose();

				if ( !alpha ) {
					// The phase increments with each draw, so successive paints shift the dash
					// pattern.
					im2 = new MarchingAntsOp( marchingAntPhase++ ).filter( im2, im2 );
				}

				g.drawImage( im2, x1, y1, this );
			}
		}
	}
	
    /**
     * Drawing order matters because each step covers the previous ones: background, image, grid,
     * selection outline, tool overlay, then tile cache.
     */
    public void paintView( Graphics2D g ) {
		Composition composition = getComposition();
		BufferedImage im = composition.getCompositeImage();

		// adj extends the far edge by one scaled pixel less one, so an image pixel that is only
		// partly visible is included. For example, at scale 4 with origin 0, view x 0 to 10 gives
		// XTox(13) = 3 image pixels instead of XTox(10) = 2.
		int adj = (int)scale;
		Dimension size = this.getSize();
		Rectangle r = g.getClipBounds();
		Rectangle r0 = new Rectangle( 0, 0, size.width, size.height );
		if ( r != null )
			r0 = r0.intersection( r );

		int x0 = XTox( r0.x );
		int y0 = YToy( r0.y );
		r0 = new Rectangle( x0, y0, XTox( r0.x+r0.width+adj-1 )-x0, YToy( r0.y+r0.height+adj-1 )-y0 );
		// Clamps to the image, so the gray margins around a centred image do not produce pixels
		// outside it.
		r0 = r0.intersection( new Rectangle( 0, 0, document.getWidth(), document.getHeight() ) );

        paintBackground( g );
        paintImage( g, r0, im );

		if ( showGrid && scale >= 4 )
			paintGrid( g, r0 );

		if ( marchingAntsEnabled && showSelection && !composition.hasFloatingSelection() ) {
			paintSelection( g, r0, composition.getSelectionLayer() );
        }

        // Only the view of the current document draws the tool overlay, so other open windows do
        // not show it.
        Tool tool = getTool( null );
        if ( tool != null && getDocument() == document.getApplication().getCurrentDocument() )
            tool.paint( g );

		if ( tileCache != null )
			tileCache.paint( g );
    }

    /**
     * Points the tool at this view before painting. Exceptions are printed instead of thrown, so a
     * failure in one paint does not propagate out of Swing's painting.
     */
    protected void paintComponent( Graphics g ) {
        try {
			Tool tool = getTool( null );
			if ( tool != null )
				tool.setView( this );
			paintView( (Graphics2D)g );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
    }

	public void busyCursor( boolean isBusy ) {
		controller.busyCursor( isBusy );
	}

	/**
	 * For REPAINT and CHANGED, repaints the view area of evt.bounds plus one pixel, which covers
	 * truncation at the right and bottom. For example, scale 2, origin 0 and bounds (3,3,5,5)
	 * repaint (6,6,11,11). CHANGED also marks the document modified. RESIZE refits the component
	 * to the new image size. ACTIVE_LAYER_CHANGED and any other id do nothing here.
	 */
	public void imageChanged( CompositionEvent evt ) {
		switch ( evt.getID() ) {
			case CompositionEvent.REPAINT:
			case CompositionEvent.CHANGED:
				Rectangle r = evt.bounds;
				int x = xToX( r.x );
				int y = yToY( r.y );
				repaint( x, y, xToX(r.x+r.width)-x+1, yToY(r.y+r.height)-y+1 );

				if ( evt.getID() == CompositionEvent.CHANGED )
					document.setChanged( true );
				controller.enableCommands();
				break;
			case CompositionEvent.RESIZE:
				setSize( xToX( document.getWidth() ), yToY( document.getHeight() ) );
				revalidate();
				break;
		}
	}

	/**
	 * Reacts only to the "tool" property. It updates the cursor and repaints, because paintView
	 * draws the current tool's overlay.
	 */
	public void propertyChange( PropertyChangeEvent evt ) {
		String key = evt.getPropertyName();
		if ( "tool".equals( key ) ) {
            Tool tool = getCompositionApplication().getTool();
            if ( tool != null ) {
    			tool.setCursor( this );
            }
			repaint();
		}
	}

	public void doTask( Task task ) {
		document.doTask( task );
	}

	public void moveSelection( int dx, int dy, boolean moveCopy ) {
		document.moveSelection( dx, dy, moveCopy );
	}

	/**
	 * Takes view coordinates, converts them to image pixels and then to the selection layer's own
	 * pixels by subtracting the layer's position. A pixel is selected when its ARGB value is
	 * nonzero. Points outside the layer's bounds return false before getRGB is reached.
	 */
	public boolean isSelectedAt( int x, int y ) {
		Layer selectionLayer = document.getSelectionLayer();
		x = XTox( x );
		y = YToy( y );
		if ( !selectionLayer.getBounds().contains( x, y ) )
			return false;
		if ( selectionLayer.getImage().getRGB( x-selectionLayer.getX(), y-selectionLayer.getY() ) != 0 )
			return true;
		return false;
	}

	public void setMarchingAntsEnabled( boolean enabled ) {
		marchingAntsEnabled = enabled;
	}

	public void setToolFocus() {
		Tool tool = getTool( null );
		if ( tool != null ) {
			tool.setView( this );
		}
	}

    /**
     * Focus is requested first so that the tool receives later key events. For this press only,
     * Alt with a tool that is neither a selection tool nor the arrow switches to the dropper if
     * one exists. A selection tool pressed on an already floating selection switches to the arrow,
     * so the float can be dragged. A tool that does not use floating selections first completes
     * any pending task and drops the float. A drag starts only when there is an active layer.
     */
    public void mousePressed( MouseEvent e ) {
    	requestFocus();
        Tool tool = getTool( e );
        if ( tool != null ) {
            if ( !tool.isSelectionTool() && !(tool instanceof ArrowTool) && e.isAltDown() && window.getToolbox().dropperTool != null )
                tool = window.getToolbox().dropperTool;
			else if ( tool.isSelectionTool() && document.hasFloatingSelection() && isSelectedAt( e.getX(), e.getY() ) )
				tool = window.getToolbox().arrowTool;

			if ( !tool.usesFloatingSelection() ) {
                document.performPendingTask();
                document.dropFloatingSelection();
            }

			if ( getComposition().getActiveLayer() != null ) {
                tool.setView( this );
                tool.startDrag( this, e );
			}
        }
    }

    public void mouseReleased( MouseEvent e ) {
        controller.enableCommands();
    }

    public void mouseClicked( MouseEvent e ) {
    }

	/**
	 * Motion events are subscribed on entry, and only when the current tool asks for them.
	 * mouseExited unsubscribes, so the choice is made again at each entry.
	 */
	public void mouseEntered( MouseEvent e ) {
        Tool tool = getTool( e );
		if ( tool != null && tool.needsMouseMovedEvents()  )
			addMouseMotionListener( this );
    }

    public void mouseExited( MouseEvent e ) {
		removeMouseMotionListener( this );
	}

	public void mouseMoved( MouseEvent e ) {
        Tool tool = getTool( e );
		if ( tool != null )
			tool.mouseMoved( e );
	}

    /**
     * Drags go to the tool's mouseMoved too, and they arrive only while the motion listener is
     * registered.
     */
    public void mouseDragged( MouseEvent e ) {
        Tool tool = getTool( e );
		if ( tool != null )
			tool.mouseMoved( e );
	}

    public void keyTyped( KeyEvent e ) {
		Tool tool = getTool( null );
		if ( tool != null )
			tool.keyTyped( e );
    }

    public void keyPressed( KeyEvent e ) {
		Tool tool = getTool( null );
		if ( tool != null )
			tool.keyPressed( e );
    }

    public void keyReleased( KeyEvent e ) {
		Tool tool = getTool( null );
		if ( tool != null )
			tool.keyReleased( e );
    }

    /**
     * Ctrl selects the background colour. Otherwise the application's foreground colour is used.
     */
    public int getPaintColor( MouseEvent e ) {
        return e.isControlDown() ? getBgColor() : getFgColor();
    }

	public int getFgColor() {
		return ((CompositionApplication)document.getApplication()).getFgColor();
    }

    public int getBgColor() {
		return ((CompositionApplication)document.getApplication()).getBgColor();
    }

    public void setFgColor( int color ) {
		((CompositionApplication)document.getApplication()).setFgColor( color );
	}

	public void setBgColor( int color ) {
		((CompositionApplication)document.getApplication()).setBgColor( color );
    }
    
    public void showMessage( String message ) {
        controller.showMessage( message );
    }
    
	// Implementation of Scrollable

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	
	/**
	 * A fixed step of 16 view pixels at any zoom. Block scrolling uses the same step.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	/**
	 * Tracks the viewport width while the viewport is wider than the scaled image, so the
	 * component is stretched and setBounds centres the image. Otherwise the component keeps its
	 * size and scrolls.
	 */
	public boolean getScrollableTracksViewportWidth() {
		Dimension d = ((JViewport)getParent()).getExtentSize();
		Composition composition = document.getComposition();
		int w = (int)(scale*composition.getWidth());
		if ( d.width > w )
			return true;
		return false;
	}

	/**
	 * Applies the same rule as the width method, but vertically.
	 */
	public boolean getScrollableTracksViewportHeight() {
		Dimension d = ((JViewport)getParent()).getExtentSize();
		Composition composition = document.getComposition();
		int h = (int)(scale*composition.getHeight());
		if ( d.height > h )
			return true;
		return false;
	}

}
