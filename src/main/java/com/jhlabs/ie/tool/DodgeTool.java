/*
 * Lightens one pixel per brush point by moving each color channel 10 percent of the way toward 255
 * while keeping alpha; subclasses change the effect by overriding doPixel.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.image.BufferedImage;

public class DodgeTool extends PencilTool {

    public void applyBrush( int x, int y ) {
    	BufferedImage image = view.getActiveImage();
        image.setRGB( x, y, doPixel(image.getRGB(x,y)));
    }

    /**
     * A channel of 100 is 155 below 255, and 155 times 0.9 truncates to 139, which gives 116.
     */
    protected int doPixel( int rgb ) {
    	return (rgb & 0xff000000) |
    			((255-Math.min((int)((255-((rgb >> 16) & 0xff))*0.9), 255)) << 16) |
    			((255-Math.min((int)((255-((rgb >> 8) & 0xff))*0.9), 255)) << 8) |
    			(255-Math.min((int)((255-(rgb & 0xff))*0.9), 255));
    	}
    
    public String getToolTipText() {
        return Messages.getString("DodgeTool_Dodge_tool"); //$NON-NLS-1$
    }

    public String getHelpText() {
    	return ""; //$NON-NLS-1$
    }
}
