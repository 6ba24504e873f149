/*
 * Transforms the floating selection by dragging. doStartDrag floats the selection when none is
 * floating, registers a TransformTask as the document's pending task and picks a mode from the
 * grab handle under the press. Each doDrag rebuilds the layer transform from the transform saved
 * at drag start and the current mouse point, then redraws the union of the old and new areas. The
 * floating selection is dropped only when the pending task runs, which setActive(false) triggers.
 * mouseMoved only updates the cursor for the handle under the pointer.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.GrabHandle;
import com.jhlabs.ie.ImageTask;
import com.jhlabs.ie.ImageTool;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.ImageUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.text.NumberFormat;

public class ArrowTool extends ImageTool
{
    /**
     * Layer transform captured at drag start. Every doDrag composes with this rather than the
     * current transform, so motion does not compound across mouse events. It is null outside a
     * drag.
     */
    private AffineTransform originalTransform;
    private static int TRANSLATE = 1, ROTATE = 2, SHEAR = 3, REFLECT = 4, SCALE = 5;
    /**
     * mode is chosen once per drag in doStartDrag. handle holds the GrabHandle code hit by the
     * press.
     */
    private int mode = TRANSLATE, handle;
    /**
     * Pivot for rotation, shear and reflection: the layer bounds' centre in image space, after the
     * original transform is applied.
     */
    private Point2D.Double center;
    private double startAngle;
    private NumberFormat format = NumberFormat.getInstance();
    /**
     * Reference kept only during a drag. The document keeps the task as pending after doEndDrag
     * clears this field.
     */
    private TransformTask task;

    public ArrowTool()
    {
        format.setMinimumFractionDigits( 2 );
    }

    public boolean usesFloatingSelection()
    {
        return true;
    }

    public boolean doStartDrag()
    {
        Composition comp = getComposition();

        Layer layer = comp.getFloatingLayer();
        if( layer == null )
        {
            // With Alt held the selection is floated as a move. Otherwise the source area is first
            // marked on the task.
            boolean isMove = event.isAltDown();
            CompositionDocument doc = view.getDocument();
            task = new TransformTask( comp );

            doc.setPendingTask( task );
            if( !isMove )
            {
                Rectangle selBounds;
                // Without a selection the whole active layer's bounds are used. A null active
                // layer would fail at getBounds.
                selBounds = comp.getSelectedBounds();
                if( selBounds == null )
                {
                    layer = comp.getActiveLayer();
                    selBounds = layer.getBounds();
                }
                task.touchRectangle( selBounds );
            }

            comp.floatSelection( isMove );
            // Re-read after floating, because floatSelection may create the layer. If it is still
            // null, the drag proceeds with no mode set up and doDrag returns early.
            layer = comp.getFloatingLayer();
        }

        if( layer != null )
        {
            AffineTransform imageTransform = view.getViewTransform();

            originalTransform = layer.getTransform();
            if( originalTransform == null )
            {
                originalTransform = new AffineTransform();
            }
            // Hit-testing uses press coordinates in view space together with the view transform.
            // The handle size 8 matches paint and mouseMoved.
            handle = GrabHandle.findHandle(
                startX, startY,
                layer.getBounds(), originalTransform,
                imageTransform, 8
                );

            // ALL is the inside of the bounds; a press on no handle (NONE) rotates
            if( handle == GrabHandle.ALL )
            {
                mode = TRANSLATE;
            }
            else if( handle == GrabHandle.NONE )
            {
                mode = ROTATE;
            }
            else if( event.isMetaDown() )
            {
                // Meta on an edge or corner handle shears. Without it the handle scales.
                mode = SHEAR;
            }
            else
            {
                mode = SCALE;
            }

            Rectangle2D bounds = layer.getBounds();
            center = new Point2D.Double( bounds.getCenterX(), bounds.getCenterY() );
            // Maps the untransformed bounds centre through the current layer transform, so pivots
            // follow a layer that was already moved or rotated.
            originalTransform.transform( center, center );

            Point2D.Double pt = new Point2D.Double( startX, startY );
            try
            {
                // Converts the press point from view to image coordinates. If the view transform
                // cannot be inverted, pt silently stays in view coordinates.
                imageTransform.inverseTransform( pt, pt );
            }
            catch( NoninvertibleTransformException e )
            {
            }
            // Angle from pivot to press point. getRotation subtracts it, so the rotation starts at
            // zero however far from the centre the press was.
            startAngle = Math.atan2( pt.y - center.y, pt.x - center.x );
        }

        return true;
    }

    public void doDrag( boolean erase )
    {
        Composition comp = getComposition();

        Layer layer = comp.getFloatingLayer();
        if( layer == null )
        {
            return;
        }

        // The pre-drag transform is kept so the area the layer leaves can be added to the dirty
        // region.
        AffineTransform oldTransform = layer.getTransform();
        // As in doStartDrag, a layer with no transform is treated as the identity.
        if( oldTransform == null )
        {
            oldTransform = new AffineTransform();
        }
        Point2D.Double point = new Point2D.Double( currX, currY );
        Point2D.Double start = new Point2D.Double( startX, startY );
        try
        {
            AffineTransform imageTransform = view.getViewTransform();
            // Both points are re-derived from view coordinates on every event, so start is never
            // converted twice.
            imageTransform.inverseTransform( point, point );
            imageTransform.inverseTransform( start, start );
        }
        catch( NoninvertibleTransformException e )
        {
        }

        AffineTransform newTransform;
        if( mode == SCALE )
        {
            try
            {
                // For scaling, the points go further into the layer's own untransformed space, so
                // handle motion runs along the layer's axes even when it is rotated.
                originalTransform.inverseTransform( point, point );
                originalTransform.inverseTransform( start, start );
            }
            catch( NoninvertibleTransformException e )
            {
            }

            Rectangle bounds = layer.getBounds();
            Rectangle2D innerBounds = new Rectangle2D.Double( bounds.x, bounds.y, bounds.width, bounds.height );

            // innerBounds is a double copy of the layer bounds that moveHandle shifts by the drag
            // delta, leaving the original bounds for comparison.
            GrabHandle.moveHandle(
                handle,
                point.getX() - start.getX(), point.getY() - start.getY(),
                innerBounds );

            // The handle opposite the dragged one is the fixed anchor of the scale.
            Point2D center = GrabHandle.getHandle(
                GrabHandle.oppositeHandle( handle ), innerBounds );

            // Scale factor is new size over old. For example, if moveHandle widens a 100-wide box
            // to 150, sx is 1.5. A zero-width or zero-height layer divides by zero.
            double sx = innerBounds.getWidth() / bounds.width;
            double sy = innerBounds.getHeight() / bounds.height;
            if( event.isShiftDown() )
            {
                // Shift forces uniform scaling using the larger factor.
                sx = sy = Math.max( sx, sy );
            }

            newTransform = new AffineTransform();
            newTransform.translate( center.getX(), center.getY() );
            newTransform.scale( sx, sy );
            newTransform.translate( -center.getX(), -center.getY() );
        }
        else if( mode == ROTATE )
        {
            newTransform = getRotation( center, point );
        }
        else if( mode == SHEAR )
        {
            newTransform = getShear( center, point );
        }
        else if( mode == REFLECT )
        {
            newTransform = getReflection( center, point );
        }
        else
        {
            newTransform = getTranslation( start, point );
        }

        if( mode == SCALE )
        {
            // The scale was built in layer space, so it must apply before the original transform,
            // hence preConcatenate.
            newTransform.preConcatenate( originalTransform );
        }
        else
        {
            // The other modes were built in image space, so they apply after the original
            // transform.
            newTransform.concatenate( originalTransform );
        }
        layer.setTransform( newTransform );

        // The union of the old and new transformed bounds covers both the area vacated and the
        // area now covered.
        Rectangle2D rect = getAffectedBounds( oldTransform );
        Rectangle2D.union( rect, getAffectedBounds( newTransform ), rect );

        Rectangle dirtyRect = new Rectangle();
        dirtyRect.setRect( rect );

        // Bracketing the update lets the composition treat the change as one batch before the view
        // repaints.
        comp.startUpdate();
        comp.update( dirtyRect );
        comp.endUpdate();

        view.repaint();
    }

    public void doEndDrag()
    {
        // Only the drag state is cleared. The transform stays on the floating layer until the
        // pending task drops it.
        originalTransform = null;
        task = null;
    }

    private Rectangle2D getAffectedBounds( AffineTransform transform )
    {
        Composition comp = getComposition();
        if( comp.hasFloatingSelection() )
        {
            Shape floatingShape;
            floatingShape = comp.getFloatingLayer().getBounds();
            // Returns the integer bounding box of the transformed layer rectangle, or null when
            // nothing floats.
            floatingShape = transform.createTransformedShape( floatingShape );
            return floatingShape.getBounds();
        }
        else
        {
            return null;
        }
    }

    public void paint( Graphics2D g )
    {
        Composition comp = getComposition();
        Rectangle bounds;

        if( comp.hasFloatingSelection() )
        {
            Layer layer = comp.getFloatingLayer();
            bounds = layer.getBounds();

            // A floating layer gets red handles drawn through its transform, using identity when
            // it has none.
            g.setColor( Color.red );
            AffineTransform transform = layer.getTransform();
            if( transform != null )
            {
                GrabHandle.drawHandles(
                    g, bounds, transform,
                    view.getViewTransform(),
                    8
                );
            }
            else
            {
                GrabHandle.drawHandles(
                    g, bounds, new AffineTransform(),
                    view.getViewTransform(),
                    8
                );
            }
        }
        else
        {
            // Without a floating layer, orange handles show what would float. That is the
            // selection, or else the bounds ImageUtils finds in the active layer's image, all
            // untransformed.
            bounds = comp.getSelectedBounds();
            if( bounds == null )
            {
                Layer layer = comp.getActiveLayer();
                if( layer != null )
                {
                    bounds = ImageUtils.getSelectedBounds( layer.getImage() );
                }
            }

            if( bounds != null )
            {
                g.setColor( Color.orange );
                GrabHandle.drawHandles(
                    g, bounds, new AffineTransform(),
                    view.getViewTransform(),
                    8
                );
            }
        }
    }

    protected AffineTransform getTranslation( Point2D.Double start, Point2D.Double end )
    {
        // dx and dy are start minus end, so the translation by their negation moves by end minus
        // start. For example, start (10,10) and end (40,15) give dx -30 and dy -5. With Shift dy
        // becomes 0, giving a shift of (30,0).
        double dx = start.x - end.x;
        double dy = start.y - end.y;
        if( event.isShiftDown() )
        {
            if( Math.abs( dx ) > Math.abs( dy ) )
            {
                dy = 0;
            }
            else
            {
                dx = 0;
            }
        }
        view.showMessage( MessageFormat.format( Messages.getString( "ArrowTool_DistanceX_Y" ), new Double( dx ), new Double( dy ) ) ); //$NON-NLS-1$

        AffineTransform transform = new AffineTransform();
        // The message shows dx and dy themselves, which are the negated displacement.
        transform.setToTranslation( -dx, -dy );
        return transform;
    }

    protected AffineTransform getScale( Point2D.Double center, Point2D.Double point )
    {
        double sx, sy;
        // Uses raw view-space mouse positions: 64 units right doubles sx, and dragging up grows
        // sy. Without Shift both take the larger value.
        sx = 1.0 + (currX - startX) / 64.0;
        sy = 1.0 - (currY - startY) / 64.0;
        if( !event.isShiftDown() )
        {
            sx = sy = Math.max( sx, sy );
        }
        view.showMessage( MessageFormat.format( Messages.getString( "ArrowTool_ScaleX_Y" ), new Double( sx ), new Double( sy ) ) ); //$NON-NLS-1$

        AffineTransform transform = new AffineTransform();
        transform.translate( center.x, center.y );
        transform.scale( sx, sy );
        transform.translate( -center.x, -center.y );
        return transform;
    }

    protected AffineTransform getRotation( Point2D.Double center, Point2D.Double point )
    {
        double angle;

        angle = Math.atan2( point.y - center.y, point.x - center.x ) - startAngle;
        if( event.isShiftDown() )
        {
            // Shift snaps to 24 steps per turn, which is 15 degrees. For example, 0.3 rad gives
            // 24*0.3/2π ≈ 1.15, which rounds to 1 and yields π/12.
            angle = (2 * Math.PI) * (Math.round( 24 * angle / (2 * Math.PI) )) / 24.0;
        }
        // The shown angle is negated, because y grows downward in image space.
        view.showMessage( MessageFormat.format( Messages.getString( "ArrowTool_Angle" ), format.format( Math.toDegrees( -angle ) ) ) ); //$NON-NLS-1$

        return AffineTransform.getRotateInstance( angle, center.x, center.y );
    }

    protected AffineTransform getShear( Point2D.Double center, Point2D.Double point )
    {
        double sx, sy;
        // 64 units of raw view-space drag give a shear factor of 1. Upward drags give a positive
        // sy. Shift keeps only the larger of the two.
        sx = (currX - startX) / 64.0;
        sy = -(currY - startY) / 64.0;
        if( event.isShiftDown() )
        {
            if( Math.abs( sx ) > Math.abs( sy ) )
            {
                sy = 0;
            }
            else
            {
                sx = 0;
            }
        }
        view.showMessage( MessageFormat.format( Messages.getString( "ArrowTool_ScaleX_Y" ), new Double( sx ), new Double( sy ) ) ); //$NON-NLS-1$

        AffineTransform transform = new AffineTransform();
        transform.translate( center.x, center.y );
        // Matrix arguments are m00, m10, m01, m11, so x' = x + sx*y and y' = sy*x + y around the
        // pivot.
        transform.concatenate( new AffineTransform( 1, sy, sx, 1, 0, 0 ) );
        transform.translate( -center.x, -center.y );
        return transform;
    }

    protected AffineTransform getReflection( Point2D.Double center, Point2D.Double point )
    {
        double angle;

        double dx = center.x - point.x;
        double dy = center.y - point.y;
        // The angle of the line from pivot to point, with y negated.
        angle = Math.atan2( -dy, dx );
        if( event.isShiftDown() )
        {
            // Shift snaps to 8 steps per turn, which is 45 degrees.
            angle = (2 * Math.PI) * (Math.round( 8 * angle / (2 * Math.PI) )) / 8.0;
        }
        view.showMessage( MessageFormat.format( Messages.getString( "ArrowTool_Angle" ), new Double( Math.toDegrees( angle ) ) ) ); //$NON-NLS-1$

        AffineTransform transform = new AffineTransform();
        transform.translate( center.x, center.y );
        // Rotates by angle, then mirrors horizontally, all about the pivot.
        transform.scale( -1, 1 );
        transform.rotate( angle );
        transform.translate( -center.x, -center.y );

        return transform;
    }

    public boolean needsMouseMovedEvents()
    {
        return true;
    }

    public void mouseMoved( MouseEvent event )
    {
        if( view == null )
        {
            return;
        }

        int x = event.getX();
        int y = event.getY();

        Composition comp = getComposition();
        Rectangle bounds = null;
        AffineTransform transform;

        AffineTransform imageTransform = view.getViewTransform();
        transform = null;

        Layer layer = comp.getFloatingLayer();
        if( layer == null )
        {
            // With nothing floating, the selection bounds are tested with identity. Without a
            // selection the cursor is left as it is.
            bounds = comp.getSelectedBounds();
            if( bounds == null )
            {
                return;
            }
        }
        else
        {
            transform = layer.getTransform();
            bounds = layer.getBounds();
        }
        if( transform == null )
        {
            transform = new AffineTransform();
        }

        int handle = GrabHandle.findHandle(
            x, y,
            bounds, transform,
            imageTransform, 8
        );

        // map the grab handle under the mouse to a cursor
        int cursor = -1;
        // Handle numbers not listed here leave the current cursor unchanged.
        switch( handle )
        {
            case GrabHandle.NONE:
                cursor = Cursor.DEFAULT_CURSOR;
                break;

            case GrabHandle.LEFT:
                cursor = Cursor.W_RESIZE_CURSOR;
                break;

            case GrabHandle.RIGHT:
                cursor = Cursor.E_RESIZE_CURSOR;
                break;

            case GrabHandle.TOP:
                cursor = Cursor.N_RESIZE_CURSOR;
                break;

            case GrabHandle.LEFT | GrabHandle.TOP:
                cursor = Cursor.NW_RESIZE_CURSOR;
                break;

            case GrabHandle.RIGHT | GrabHandle.TOP:
                cursor = Cursor.NE_RESIZE_CURSOR;
                break;

            case GrabHandle.BOTTOM:
                cursor = Cursor.S_RESIZE_CURSOR;
                break;

            case GrabHandle.LEFT | GrabHandle.BOTTOM:
                cursor = Cursor.SW_RESIZE_CURSOR;
                break;

            case GrabHandle.RIGHT | GrabHandle.BOTTOM:
                cursor = Cursor.SE_RESIZE_CURSOR;
                break;

            case GrabHandle.ALL:
                cursor = Cursor.MOVE_CURSOR;
                break;
        }
        if( cursor != -1 )
        {
            view.setCursor( Cursor.getPredefinedCursor( cursor ) );
        }
    }

    public void setActive( boolean active )
    {
        super.setActive( active );
        // Leaving the tool runs the pending task, which commits the transform by dropping the
        // floating selection.
        if( !active && (view != null) )
        {
            CompositionDocument doc = view.getDocument();
            if( doc != null )
            {
                doc.performPendingTask();
            }
        }
    }

    public String getToolTipText()
    {
        return Messages.getString( "ArrowTool_Transform_Selection_Tool" ); //$NON-NLS-1$
    }

    public String getHelpText()
    {
        return Messages.getString( "ArrowTool_help_Transform_Selection_Tool" ); //$NON-NLS-1$
    }

    class TransformTask extends ImageTask
    {
        public TransformTask( Composition comp )
        {
            super( comp );
        }

        public void doTask()
        {
            Composition comp = getComposition();

            // The base task runs first, and then the final transformed area is marked.
            super.doTask();

            Layer layer = comp.getFloatingLayer();
            if( layer != null )
            {
                int width = layer.getWidth();
                int height = layer.getHeight();
                AffineTransform xform = layer.getTransform();
                if( xform != null )
                {
                    // The four corners of the layer in its own coordinates, from (0,0) to
                    // (width,height), are mapped through the final transform. Their bounding box
                    // is what gets touched.
                    float[] coords = { 0, 0, width, 0, 0, height, width, height };
                    float[] xformCoords = new float[8];
                    xform.transform( coords, 0, xformCoords, 0, 4 );

                    // Coordinates are truncated to int. The rectangle starts empty at the first
                    // corner and grows to include the other three.
                    Rectangle rect = new Rectangle( (int)xformCoords[0], (int)xformCoords[1], 0, 0 );
                    rect.add( (int)xformCoords[2], (int)xformCoords[3] );
                    rect.add( (int)xformCoords[4], (int)xformCoords[5] );
                    rect.add( (int)xformCoords[6], (int)xformCoords[7] );
                    touchRectangle( rect );
                }
            }

            comp.startUpdate();
            // Dropping the floating selection in an update bracket merges it into the composition
            // as one change.
            comp.dropFloatingSelection();
            comp.endUpdate();
        }

        public String getPresentationName()
        {
            return "Move"; //$NON-NLS-1$
        }
    }
}
