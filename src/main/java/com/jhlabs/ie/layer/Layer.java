package com.jhlabs.ie.layer;

import com.jhlabs.composite.MiscComposite;
import com.jhlabs.util.Memento;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * One layer of a composition: an image placed at a location (x, y) with an optional transform,
 * drawn with a blend mode (an index into MiscComposite.RULE_NAMES) at an opacity of 0..255.
 */
public class Layer {

	protected String name;
	protected BufferedImage image;
	protected int x, y;
	/**
	 * Used only while there is no image; with an image, getWidth and getHeight ask the image.
	 */
	protected int width, height;
	protected boolean visible = true;
	protected boolean locked = false;
	protected int opacity = 255;
	protected int operation = MiscComposite.BLEND;
	protected AffineTransform transform;

	public Layer() {
	}

	public Layer( BufferedImage image ) {
		this( null, image );
	}

	public Layer( String name, BufferedImage image ) {
		this.name = name;
		// Through setImage, so width and height follow the image.
		setImage( image );
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The layer takes its size from the image.
	 */
	public void setImage( BufferedImage image ) {
		this.image = image;
		// A null image keeps the previous width and height.
		if ( image != null ) {
			width = image.getWidth();
			height = image.getHeight();
		}
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * True for layers whose image can be painted on.
	 */
	public boolean isPaintable() {
		return false;
	}

	public int getX() {
		return x;
	}

	public void setX( int x ) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY( int y ) {
		this.y = y;
	}

	public void setLocation( int x, int y ) {
		this.x = x;
		this.y = y;
	}

	public int getWidth() {
		return image != null ? image.getWidth() : width;
	}

	public int getHeight() {
		return image != null ? image.getHeight() : height;
	}

	public Dimension getSize() {
		return new Dimension( getWidth(), getHeight() );
	}

	/**
	 * Changes the size of the layer. The image keeps its pixels at the top left corner; pixels
	 * outside the new size are lost and new pixels are transparent.
	 */
	public void setSize( int width, int height ) {
		this.width = width;
		this.height = height;
		if ( image != null ) {
			// Always TYPE_INT_ARGB, whatever the old type; width and height must be above 0 or the
			// image cannot be made.
			BufferedImage newImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
			Graphics2D g = newImage.createGraphics();
			// Src copies pixels, alpha included, instead of blending them.
			g.setComposite( AlphaComposite.Src );
			g.drawImage( image, null, 0, 0 );
			g.dispose();
			image = newImage;
		}
	}

	/**
	 * A new rectangle each time, so callers may change it. The transform is not applied.
	 */
	public Rectangle getBounds() {
		return new Rectangle( x, y, getWidth(), getHeight() );
	}

	public void setVisible( boolean visible ) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setLocked( boolean locked ) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Opacity runs from 0 (transparent) to 255 (opaque).
	 */
	public void setOpacity( int opacity ) {
		this.opacity = opacity;
	}

	public int getOpacity() {
		return opacity;
	}

	/**
	 * The blend mode, one of the MiscComposite rules.
	 */
	public void setOperation( int operation ) {
		this.operation = operation;
	}

	public int getOperation() {
		return operation;
	}

	/**
	 * The composite the layer is drawn with: its blend mode at its opacity. A normal layer at
	 * opacity 128 drawn in red over white gives 0xffff7f7f.
	 */
	public Composite getComposite() {
		// 255f keeps the division in floating point; integer division would give 0 for every
		// opacity below 255. 128 gives about 0.502.
		return MiscComposite.getInstance( operation, opacity / 255f );
	}

	/**
	 * Null means no transform.
	 */
	public void setTransform( AffineTransform transform ) {
		this.transform = transform;
	}

	public AffineTransform getTransform() {
		return transform;
	}

	/**
	 * Crops the layer to the given rectangle in composition coordinates. The layer's pixels are
	 * moved so that the corner of the rectangle becomes the origin, and the layer is placed at 0,0.
	 */
	public void crop( Rectangle bounds ) {
		if ( image != null ) {
			BufferedImage newImage = new BufferedImage( bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB );
			Graphics2D g = newImage.createGraphics();
			g.setComposite( AlphaComposite.Src );
			// Offset from the crop corner: a layer at x 10 cropped from x 4 is drawn at 6.
			g.drawImage( image, null, x - bounds.x, y - bounds.y );
			g.dispose();
			image = newImage;
		}
		// Size and location change even for a layer without an image.
		width = bounds.width;
		height = bounds.height;
		x = 0;
		y = 0;
	}

	/**
	 * A layer without pixels has nothing to resize. Subclasses with an image override this.
	 */
	public void resize( int width, int height, BufferedImageOp op ) {
	}

	/**
	 * Returns a memento that restores the layer's contents, or null if the layer has none to save.
	 */
	public Memento getLayerContentsMemento() {
		return null;
	}

	public String toString() {
		// Null for a layer made without a name.
		return name;
	}
}
