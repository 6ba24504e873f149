package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.awt.Dragger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * The base class for all user interface tools.
 * To implement a tool the following steps must be taken:
 * <ol>
 * <li>Extend this class</li>
 * <li>Implement the {@link #getToolTipText()} method</li>
 * <li>Optionally override the {@link #hasCustomizer()} and {@link #getCustomizer()} methods</li>
 * <li>Override the {code mousePressed()} method and set up anything needed to handle a drag
 * or a single click:
 * <code>
 * dragged = false; // doStartDrag() may set this to true
 * event = evt;
 * currX = evt.getX(); currY = evt.getY(); lastX = currX; lastY = currY; startX = currX; startY = currY;
 * if( !doStartDrag() )
 * doSingleClick();
 * </code>
 * </li>
 * <li>Implement the {@link #doStartDrag} and {@link #doDrag} and {@link #doEndDrag} methods</li>
 * <li>Optionally override the {@link #doSingleClick()} method</li>
 * </ol>
 */
public class Tool extends Dragger implements KeyListener {

    protected CompositionView view;
    protected Graphics2D graphics;
    private static Cursor cursor;

    /**
     * Sets the view this tool is associated with. A tool is associated
     * with only one view and this method should be called soon after
     * the tool is instanced.
     *
     * @param view the view this tool is associated with.
     */
    public void setView(CompositionView view) {
        this.view = view;
    }

    /**
     * Returns the view this tool is associated with.
     *
     * @return the view this tool is associated with.
     */
    public CompositionView getView() {
        return view;
    }

    /**
     * Returns true if this tool has a customizer component to
     * change the behavior of the tool.
     *
     * @return true if this tool has a customizer component to change the behavior of the tool.
     */
    public boolean hasCustomizer() {
        return false;
    }

    /**
     * Returns the customizer component that is used to change
     * the behavior of the tool. Only tools for which
     * hasCustomizer() returns true need to implement this method.
     *
     * @return the customizer component that is used to change the behavior of the tool.
     */
    public Component getCustomizer() {
        return null;
    }

    /**
     * Returns true only for subclasses of SelectionTool.
     *
     * @return true only for subclasses of SelectionTool.
     */
    public boolean isSelectionTool() {
        return false;
    }

    /**
     * Returns true for tools that draw lines directly on the image
     * being edited or stretches an image interactively.
     * This value defaults
     * to false and only needs to be set to true if
     * the {@link #paint} is implemented and does painting.
     *
     * @return true for tools that draw lines directly on the image being edited.
     */
    public boolean isDrawingTool() {
        return false;
    }

    /**
     * Returns true for tools that draw into the image without using
     * the draw transform.
     *
     * @return true for tools that draw into the image.
     */
    public boolean isPaintingTool() {
        return false;
    }

    /**
     * Returns true for tools that draw into a floating image rather
     * than the pixel data image.
     *
     * @return true for tools that draw into a floating image rather than the pixel data image.
     */
    public boolean usesFloatingSelection() {
        return false;
    }

    /**
     * Returns true if mouse moved events are needed. This value defaults
     * to false and only needs to be set to true if
     * mouseMoved() is implemented.
     *
     * @return true if mouse moved events are needed.
     */
    public boolean needsMouseMovedEvents() {
        return false;
    }

    /**
     * Returns a short snippet of text that will be displayed as the
     * tool's tool tip text.
     *
     * @return the tool's tool tip text.
     */
    public String getToolTipText() {
        return getHelpText();
    }

    /**
     * Returns a short snippet of text that will be displayed in the
     * help area.
     *
     * @return the tool's help text.
     */
    public String getHelpText() {
        return "";
    }

    /**
     * This method is called when the tool becomes active (is selected).
     */
    public void setActive(boolean active) {
    }

    /**
     * This method draws any overlay state to the graphics
     * object. It is called whenever the overlay layer is fully
     * repainted. This happens in response to a toggle from
     * true to false of either floating or
     * the current frames properties selection.
     * If the tool can create or move
     * selections then it needs to first paint the current selection
     * and then paint anything else on top of it.
     *
     * @param g the surface to draw on.
     */
    public void paint(Graphics2D g) {
    }

    /**
     * This method makes a graphics object that can be used
     * for drawing lines directly onto the screen.
     * This call is used in conjunction with the other
     * XOR painting calls and is only needed for the {@link #paint}
     * and the draw methods. You should generally not
     * need to use this if you can write your drawing
     * code in the {@link #paint} method.
     *
     * @param comp the component to draw on.
     */
    public void makeGraphics(Component comp) {
        // Disposes any previous graphics so a new press does not keep the old one open.
        if (graphics != null)
            graphics.dispose();
        graphics = (Graphics2D) comp.getGraphics();
        // XOR mode lets a shape drawn twice erase itself, which the doDrag(true) calls rely on.
        graphics.setXORMode(comp.getBackground());
    }

    /**
     * Starts the drag sequence and calls {@link #doStartDrag}.
     * Subclasses should call this method after
     * making a graphics object.
     */
    public void mousePressed(MouseEvent evt) {
        // Marching ants stay off for the whole drag and come back on in mouseReleased.
        view.setMarchingAntsEnabled(false);
        makeGraphics(view);
        event = evt;
        currX = lastX = startX = tweakX(event.getX());
        currY = lastY = startY = tweakY(event.getY());
        dragged = false;
        // Listeners are added only when doStartDrag accepts the drag, so a plain click gets no
        // drag or release events through them.
        if (doStartDrag()) {
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
        }
    }

    /**
     * Ends the drag sequence and calls {@link #doEndDrag}.
     */
    public void mouseReleased(MouseEvent evt) {
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
        // Redraws the last feedback with the erase flag so XOR removes it before the drag ends.
        if (dragged)
            doDrag(true);
        event = evt;
        currX = tweakX(event.getX());
        currY = tweakY(event.getY());
        doEndDrag();
        // The graphics made at press time belong to this drag and are released here.
        if (graphics != null)
            graphics.dispose();
        graphics = null;
        view.setMarchingAntsEnabled(true);
    }

    /**
     * Continues the drag sequence and calls {@link #doDrag} unless
     * the mouse did not in fact move.
     */
    public void mouseDragged(MouseEvent evt) {
        int x = tweakX(evt.getX());
        int y = tweakY(evt.getY());
        event = evt;
        // Clamps the point into pinRect, edges included, so x stays within pinRect.x to pinRect.x
        // + width.
        if (pinRect != null) {
            if (x < pinRect.x)
                x = pinRect.x;
            else if (x > pinRect.x + pinRect.width)
                x = pinRect.x + pinRect.width;
            if (y < pinRect.y)
                y = pinRect.y;
            else if (y > pinRect.y + pinRect.height)
                y = pinRect.y + pinRect.height;
        }
        // Events that do not change the point are ignored, so doDrag only runs on real movement.
        if (x != currX || y != currY) {
            // Erases the previous feedback before drawing the new one; the first move has nothing
            // to erase.
            if (dragged)
                doDrag(true);
            dragged = true;
            // lastX and lastY keep the previous current point, not the press point.
            lastX = currX;
            lastY = currY;
            currX = x;
            currY = y;
            doDrag(false);
        }
    }

    /**
     * This method is called when the associated key is typed.
     * If this method is implemented it will receive all subsequent
     * keyboard events until the currently interactive operation is
     * ended (normally by releasing the mouse button.)
     *
     * @param evt the key event.
     */
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * This method is called when the associated key is pressed.
     * If this method is implemented it will receive all subsequent
     * keyboard events until the currently interactive operation is
     * ended (normally by releasing the mouse button.)
     *
     * @param evt the key event.
     */
    public void keyPressed(KeyEvent evt) {
    }

    /**
     * This method is called when the associated key is released.
     * If this method is implemented it will receive all subsequent
     * keyboard events until the currently interactive operation is
     * ended (normally by releasing the mouse button.)
     *
     * @param evt the key event.
     */
    public void keyReleased(KeyEvent evt) {
    }

    /**
     * This method can be used to transform the received mouse
     * coordinates to something more appropriate. For example,
     * the fill tool used in image mode may move the x coordinate
     * back to one to the left in order to select pixels to match
     * those on the right.
     *
     * @param x the x coordinate.
     * @return the tweaked x coordinate.
     */
    public int tweakX(int x) {
        return x;
    }

    /**
     * This method can be used to transform the received mouse
     * coordinates to something more appropriate. For example,
     * the fill tool used in image mode may move the y coordinate
     * back to one less in order to select pixels to match
     * those on the right.
     *
     * @param y the y coordinate.
     * @return the tweaked y coordinate.
     */
    public int tweakY(int y) {
        return y;
    }

    /**
     * Sets the cursor shared by all tools on the given component.
     *
     * @param component the component to set the cursor on.
     */
    public void setCursor(Component component) {
        // The cursor is created once and shared by all tools through the static field.
        if (cursor == null)
            cursor = IMECompositionApplication.getCustomCursorImage("DefaultCursor.gif", new Point(10, 10)); //$NON-NLS-1$
        component.setCursor(cursor);
    }

}
