package com.jhlabs.ie;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * A brush made from an image. The image may hold several frames side by side, each
 * getWidth() pixels wide. The image is scaled to the brush radius and turned by the brush angle
 * when it is dabbed (see imageIsTransformed). The other properties say how BrushTool lays down
 * the dabs. Every property is a bean property, so brush files and the property sheet can set it
 * by name.
 */
public class Brush {

	/** 0 for a procedural brush, 1 for an image brush. */
	protected int type = 1;
	protected BufferedImage image;
	protected float radius;
	protected float softness;
	protected float angle;
	protected float aspect = 1;
	protected float roundness = 1;

	/**
	 * Must be at least 1, since getWidth divides by it.
	 */
	private int frames = 1;
	/**
	 * Random frames by default.
	 */
	private int framePolicy = 0;
	private BufferedImageOp[] filters;
	/**
	 * Filtered frames, made on demand; null forces a rebuild. setImage, setFilters and setFrames
	 * clear it.
	 */
	private BufferedImage[] frameImages;
	private float opacity = 1;
	private float pressureSensitivity;
	private int spacing = 1;
	private int scatter;
	private int rate;
	private int fadeOut;
	private float tintVariation;
	private float rotation;
	private float scale;
	private boolean followPath;
	/**
	 * 0 by default: paint with the paint colour.
	 */
	private int paintMode;
	private int blendMode;
	private boolean aligned;

	/**
	 * Fields not set above start at zero, false or null: no image and radius 0.
	 */
	public Brush() {
	}

	/**
	 * Called whenever a property that changes the brush shape is set.
	 */
	protected void sizeChanged() {
	}

	public void setImage( BufferedImage image ) {
		this.image = image;
		frameImages = null;
	}

	/**
	 * The first frame.
	 */
	public BufferedImage getImage() {
		return getImage( 0 );
	}

	/**
	 * One frame of the image, run through the brush's filters. Null when the brush has no image.
	 */
	public BufferedImage getImage( int frame ) {
		if ( image == null )
			return null;
		// Sized from frames at this moment, which is why setFrames clears the cache.
		if ( frameImages == null )
			frameImages = new BufferedImage[frames];
		// frame must be 0..frames-1, or the array index throws.
		if ( frameImages[frame] == null ) {
			int w = getWidth();
			// The subimage shares pixels with image; unless a filter makes a new image, the cached
			// frame and the brush image hold the same pixels.
			BufferedImage frameImage = image.getSubimage( frame * w, 0, w, image.getHeight() );
			if ( filters != null ) {
				// Each filter works on the previous one's result, in array order.
				for ( int i = 0; i < filters.length; i++ )
					frameImage = filters[i].filter( frameImage, null );
			}
			frameImages[frame] = frameImage;
		}
		return frameImages[frame];
	}

	/**
	 * The width of one frame.
	 */
	public int getWidth() {
		// Integer division: a 100 pixel wide image with 3 frames gives frames 33 wide, and the
		// last column is never used.
		return image.getWidth() / frames;
	}

	public int getHeight() {
		return image.getHeight();
	}

	/**
	 * False: the image is scaled to the radius and rotated by the angle when it is dabbed.
	 */
	public boolean imageIsTransformed() {
		return false;
	}

	public void setFilters( BufferedImageOp[] filters ) {
		this.filters = filters;
		frameImages = null;
	}

	public void setFrames( int frames ) {
		this.frames = frames;
		frameImages = null;
	}

	public int getFrames() {
		return frames;
	}

	/**
	 * 0 picks a random frame for each dab, 1 cycles through the frames in order.
	 */
	public void setFramePolicy( int framePolicy ) {
		this.framePolicy = framePolicy;
	}

	public int getFramePolicy() {
		return framePolicy;
	}

	public void setRadius( float radius ) {
		this.radius = radius;
		// Called after the field is set, so overrides of sizeChanged see the new value.
		sizeChanged();
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * The soft edge as a fraction of the radius.
	 */
	public void setSoftness( float softness ) {
		this.softness = softness;
		sizeChanged();
	}

	public float getSoftness() {
		return softness;
	}

	/**
	 * In radians.
	 */
	public void setAngle( float angle ) {
		this.angle = angle;
		sizeChanged();
	}

	public float getAngle() {
		return angle;
	}

	public void setAspect( float aspect ) {
		this.aspect = aspect;
		sizeChanged();
	}

	public float getAspect() {
		return aspect;
	}

	/**
	 * 1 gives a round brush, smaller values a squarer one, 2 a diamond.
	 */
	public void setRoundness( float roundness ) {
		this.roundness = roundness;
		sizeChanged();
	}

	public float getRoundness() {
		return roundness;
	}

	/**
	 * 0..1.
	 */
	public void setOpacity( float opacity ) {
		// Not clamped; values outside 0..1 are stored as given.
		this.opacity = opacity;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setPressureSensitivity( float pressureSensitivity ) {
		this.pressureSensitivity = pressureSensitivity;
	}

	/**
	 * The distance in pixels between dabs.
	 */
	public void setSpacing( int spacing ) {
		this.spacing = spacing;
	}

	public int getSpacing() {
		return spacing;
	}

	/**
	 * How far in pixels dabs are scattered from the stroke.
	 */
	public void setScatter( int scatter ) {
		this.scatter = scatter;
	}

	public int getScatter() {
		return scatter;
	}

	/**
	 * Milliseconds between dabs while the pointer rests (airbrush); 0 for none.
	 */
	public void setRate( int rate ) {
		this.rate = rate;
	}

	public int getRate() {
		return rate;
	}

	/**
	 * The number of dabs over which the stroke fades out; 0 for no fading.
	 */
	public void setFadeOut( int fadeOut ) {
		this.fadeOut = fadeOut;
	}

	public int getFadeOut() {
		return fadeOut;
	}

	/**
	 * Random variation of the paint hue for each dab.
	 */
	public void setTintVariation( float tintVariation ) {
		this.tintVariation = tintVariation;
	}

	public float getTintVariation() {
		return tintVariation;
	}

	/**
	 * Random variation of the dab angle, in radians.
	 */
	public void setRotation( float rotation ) {
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}

	/**
	 * Random variation of the dab size.
	 */
	public void setScale( float scale ) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Turns each dab along the direction of the stroke.
	 */
	public void setFollowPath( boolean followPath ) {
		this.followPath = followPath;
	}

	public boolean getFollowPath() {
		return followPath;
	}

	/**
	 * 0 paints with the paint colour, 1 with the brush image's own colours, 2 clones from a
	 * source, 3 picks the colour from the image under the brush.
	 */
	public void setPaintMode( int paintMode ) {
		this.paintMode = paintMode;
	}

	public int getPaintMode() {
		return paintMode;
	}

	/**
	 * One of the MiscComposite rules.
	 */
	public void setBlendMode( int blendMode ) {
		this.blendMode = blendMode;
	}

	public int getBlendMode() {
		return blendMode;
	}

	/**
	 * For cloning: keeps the source offset fixed between strokes.
	 */
	public void setAligned( boolean aligned ) {
		this.aligned = aligned;
	}

	public boolean isAligned() {
		return aligned;
	}

}
