/*
 * Flood-fills the active layer from the clicked pixel with the paint color or a tiled pattern
 * image. doStartDrag copies the layer's pixels into an int array, then hands itself to SeedFill as
 * both the test (thisPixel) and the writer (apply). A mask with one bit per pixel records what has
 * been painted. The array is written back and the changed bounds redrawn only when SeedFill
 * returns bounds; the image, selection, color, mask and array fields hold state for one fill.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.Tool;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.PixelUtils;
import com.jhlabs.image.fill.PixelCompareOp;
import com.jhlabs.image.fill.PixelOp;
import com.jhlabs.image.fill.SeedFill;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FillTool extends Tool implements PixelOp, PixelCompareOp {

	private BufferedImage image, selection;
    private int oldColor, newColor;
    private int tolerance = 0;
    private long[] mask;
    private int width, height;
    private boolean fillWithPattern = false;
	protected BufferedImage sourceImage;
	protected int[] dataBufferRGB;
	protected int dataBufferOffset;
	protected int dataBufferScanStride;

	public void setTolerance( int value ) {
		tolerance = value;
	}
	
	public int getTolerance() {
		return tolerance;
	}

    public void setFillWithPattern( boolean value ) {
        fillWithPattern = value;
    }

    public boolean getFillWithPattern() {
        return fillWithPattern;
    }
    
    public boolean doStartDrag() {
    	Composition composition = view.getComposition();
    	DrawingTask task = new DrawingTask(composition);
        composition.dropFloatingSelection();

        Layer layer = composition.getActiveLayer();
        int x = view.XTox( currX );
        int y = view.YToy( currY );
        // A click outside the layer returns false before anything is saved or changed.
        if ( !layer.getBounds().contains(x, y) )
            return false;
        
        // A shift-click in pattern mode only records the active image as the pattern for later
        // fills.
        if ( fillWithPattern && event.isShiftDown() ) {
        	sourceImage = view.getActiveImage();
        	return false;
        }
    	
        if ( graphics != null ) {           
        	graphics.dispose();
            graphics = null;
        }

        image = layer.getImage();
        selection = view.getSelection();
        // A selection mask is used only when the composition reports selected bounds; otherwise
        // every pixel counts as fully covered.
        if (composition.getSelectedBounds() == null) {
        	selection = null;
        }
        
        // The whole layer area is saved in the task before any pixel is written.
        task.saveArea(layer.getBounds());
        view.doTask( task );

        oldColor = image.getRGB( x, y );
        newColor = view.getPaintColor( event );
        width = image.getWidth();
        height = image.getHeight();
        // For a 100 by 100 layer, the 10000 bits need (10000+63)/64 = 157 longs.
        int size = width * height;
        mask = new long[(size+63)/64]; 	// Each long is 64 bits. Each bit corresponds to a pixel in the source image.
        dataBufferRGB = null;
        dataBufferOffset = 0;
        // With an offset of 0 and a stride equal to the width, array offsets match the mask's
        // y*width+x indexing.
        dataBufferScanStride = width;
        dataBufferRGB = (int[]) image.getRaster().getDataElements(0, 0, width, height, dataBufferRGB);
        
        SeedFill seedFill = new SeedFill();
        Rectangle bounds = seedFill.fill(width, height, x, y, this, this);
        mask = null;			// hopefully free up memory
        if (bounds != null) {
            composition.startUpdate();
        	image.getRaster().setDataElements(0, 0, width, height, dataBufferRGB);			// save the changes
            composition.update(bounds);
            composition.endUpdate();
        }

        return true;
    }

	public void apply(int x, int y) {
    	// Coverage is the selection's alpha read unsigned, from 0 to 255; without a selection it
    	// is full.
    	int coverage = selection != null ? selection.getRGB(x, y) >>> 24 : 0xff;
		int color;
        if (fillWithPattern && sourceImage != null) {
            // The pattern tiles by wrapping coordinates: with a pattern 32 pixels wide, x = 70
            // reads column 6.
            color = sourceImage.getRGB(x%sourceImage.getWidth(), y%sourceImage.getHeight());
        } else {
            color = newColor;
        }
		int offset = dataBufferOffset + y * dataBufferScanStride + x;
		if (coverage == 0xff) {
			dataBufferRGB[offset] = color;
		}
		else {
			// Partial coverage blends the fill over the existing pixel in NORMAL mode, weighted by
			// coverage.
			dataBufferRGB[offset] = PixelUtils.combinePixels(color, dataBufferRGB[offset], PixelUtils.NORMAL, coverage);
		}
		offset = y * width + x;
		// Offset 130 sets bit 2 of long 2.
		this.mask[(offset) >> 6] |= (1L << (offset & 63));
	}

    public boolean thisPixel(int x, int y) {
    	int offset = y * width + x;
    	// Painted pixels are refused first, so the fill stops even when the new color still
    	// matches the old one or lies within tolerance.
    	if ((mask[(offset) >> 6] & (1L << (offset & 63))) != 0L) {		// already painted
    		return false;
    	}
    	// Pixels with zero selection alpha are never filled.
    	if (selection != null && (selection.getRGB(x, y) & 0xff000000) == 0) {
    		return false;
    	}
    	offset = dataBufferOffset + y * dataBufferScanStride + x;
        if (tolerance == 0) {
        	return dataBufferRGB[offset] == oldColor;
        }
        // apply tolerance
        return PixelUtils.nearColors(dataBufferRGB[offset], oldColor, tolerance );
    }

    public boolean hasCustomizer() {
      return true;
    }

    public Component getCustomizer() {
      return new FillToolCustomizer();
    }

	private static Cursor cursor;

    public void setCursor( Component c ) {
        // The cursor is loaded once and shared; (10, 10) is its hotspot.
        if (cursor == null) {
        cursor = IMECompositionApplication.getCustomCursorImage(
                "FillToolCursor.gif", new Point(10, 10)); //$NON-NLS-1$
    	}
        c.setCursor( cursor );
    }

    public String getToolTipText() {
        return Messages.getString("FillTool_Fill_Tool"); //$NON-NLS-1$
    }

    public String getHelpText() {
        return Messages.getString("FillTool_help_Fill_Tool"); //$NON-NLS-1$
    }
}
