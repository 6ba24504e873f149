/*
 * Picks the color under the pointer in the active image and makes it the view's foreground color,
 * or the background color when Control is held. The pick happens at drag start and is repeated on
 * each drag step and at drag end, so the chosen color follows the pointer until release.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.ie.Tool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class DropperTool extends Tool {

        private static Cursor cursor;

        public boolean doStartDrag() {
                BufferedImage image = view.getActiveImage();
                // Screen coordinates are converted to image coordinates before the bounds check.
                int x = view.XTox( currX );
                int y = view.YToy( currY );
                // A point outside the active image picks nothing.
                if ( x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight() )
                        return true;
                int color = image.getRGB(x, y);
                if ( event.isControlDown() )
                        view.setBgColor( color );
                else
                        view.setFgColor( color );
                // Returns true whether or not a color was picked.
                return true;
        }

        public void doDrag(boolean erase) {
                doStartDrag();
        }

        public void doEndDrag() {
                doStartDrag();
        }

        public void setCursor( Component c ) {
                // The cursor image is loaded once and shared by all dropper instances; (10, 10) is
                // its hotspot.
                if ( cursor == null ) {
                        cursor = IMECompositionApplication.getCustomCursorImage("DropperToolCursor.gif", //$NON-NLS-1$
                                        new Point(10, 10));
                }
                c.setCursor( cursor );
        }

        public String getToolTipText() {
                return Messages.getString("DropperTool_Dropper_Tool"); //$NON-NLS-1$
        }

        public String getHelpText() {
                return Messages.getString("DropperTool_Dropper_Tool_Control_key_sets_background_color"); //$NON-NLS-1$
        }
}
