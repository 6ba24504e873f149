package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.composite.MiscComposite;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

/**
 * A brush tool that paints in the SILHOUETTE mode instead of the normal mode.
 */
public class EraserTool extends BrushTool {

    {
        mode = MiscComposite.SILHOUETTE;
    }

    private static Cursor cursor;

    public void setCursor( Component c ) {
        if ( cursor == null ) {
    		cursor = IMECompositionApplication.getCustomCursorImage("EraserToolCursor.gif", //$NON-NLS-1$
                        new Point(16, 16));
        }
        c.setCursor( cursor );
    }

    public String getToolTipText() {
        return Messages.getString("EraserTool_Eraser_tool"); //$NON-NLS-1$
    }

}
