/*
 * Darkens pixels by keeping alpha and scaling each color channel to 90 percent, reusing
 * DodgeTool's per-pixel brush; a channel of 200 becomes 180.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;

public class BurnTool extends DodgeTool {

    protected int doPixel( int rgb ) {
        return (rgb & 0xff000000) |
        (Math.max((int)(((rgb >> 16) & 0xff)*0.9), 0) << 16) |
        (Math.max((int)(((rgb >> 8) & 0xff)*0.9), 0) << 8) |
        (Math.max((int)((rgb & 0xff)*0.9), 0));
    }

    public String getToolTipText() {
        return Messages.getString("BurnTool_Burn_Tool"); //$NON-NLS-1$
    }
    
}
