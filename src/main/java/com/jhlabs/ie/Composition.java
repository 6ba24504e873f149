/*
 * Keeps a stack of image layers with a shared selection mask, an optional floating layer tied to a
 * parent layer and an optional preview filter, and flattens them into one ARGB composite image.
 * Edits are batched: callers open a batch with startUpdate, mark changed areas with update or
 * updateSelection, and close it with endUpdate, which recomposites the image dirty area through
 * updateImage and notifies CompositionListeners. Layers are added, reordered and removed through
 * the list model, while compositing and enumeration read the layers vector from first (bottom) to
 * last (top). The floating layer is drawn over its parent during compositing and only written into
 * the parent's pixels by dropFloatingSelection or dropLayer. LayersMemento snapshots the layer
 * list and the layer references so that each restore swaps them with the current ones.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.app.VectorListModel;
import com.jhlabs.ie.layer.ImageLayer;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.ImageUtils;
import com.jhlabs.image.OffsetFilter;
import com.jhlabs.util.Memento;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RasterOp;
import java.awt.image.WritableRaster;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;

public class Composition {

	/**
	 * First element is the bottom layer and last is the top; updateImage draws them in this order,
	 * so later layers cover earlier ones.
	 */
	private java.util.Vector layers = new java.util.Vector();
	/**
	 * Recreated whenever endUpdate sees the size change; updateImage only repaints the clipped
	 * dirty rectangle of it.
	 */
	private BufferedImage compositeImage;
	/**
	 * Mask layer the size of the composition; selectAll fills it opaque and selectNone clears it
	 * to transparent.
	 */
	private Layer documentSelection;
	/**
	 * Set and cleared together with floatingLayerParent by setFloatingLayer and removeLayer;
	 * updateImage prints a message if only one of the two is set.
	 */
	private Layer floatingLayer;
	private Layer floatingLayerParent;
	/**
	 * The preview filter is applied while compositing, without changing previewLayer's own pixels;
	 * the origin offsets are used only when the previewed layer is the floating one.
	 */
	private Layer previewLayer;
	private BufferedImageOp previewFilter;
	private float previewOriginX;
	private float previewOriginY;
	/**
	 * Null means getActiveLayer falls back to the top layer and caches it here.
	 */
	private Layer activeLayer;

	/**
	 * Each holds the union of regions marked since startUpdate; null means nothing is dirty.
	 */
	private Rectangle dirtyRegion;
	private Rectangle dirtySelectionRegion;
	/**
	 * Cached mask bounds, refreshed by setSelection, dropFloatingSelection and by endUpdate when
	 * the selection is dirty, so it can lag a mask edit until the batch closes.
	 */
	private Rectangle selectionBounds;

	/**
	 * When true, updateImage draws only the mask instead of the layers.
	 */
	private boolean drawSelectionOnly;

	/**
	 * Stays null until the first listener is added; notifyListeners does nothing while it is null.
	 */
	private transient java.util.Vector listeners = null;
	private transient VectorListModel layersModel;

	/**
	 * Size captured by startUpdate and compared in endUpdate to detect a resize.
	 */
	private int oldWidth, oldHeight;

	/**
	 * Counter behind default layer names; setImage resets it.
	 */
	private int layerIndex = 0;
	private int width;
	private int height;

	public Composition() {
		// Builds a 32x32 composition that has no layers yet.
		this( 32, 32 );
	}

	public Composition(int width, int height, int color) {
		// The new image is filled with color and becomes the single layer.
		this( new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), color );
	}

	public Composition(BufferedImage image, int color) {
		this( image );
		// A fresh ARGB image is already all zero, so only color 0 skips the fill; Color(int)
		// ignores the alpha byte, so for example 0x00ff0000 still fills opaque red.
		if (color != 0) {
			Graphics2D g2 = image.createGraphics();
			g2.setColor( new Color(color) );
			g2.fillRect( 0, 0, image.getWidth(), image.getHeight() );
			g2.dispose();
		}
	}

	/**
	 * The image becomes the first layer under a default name; addLayer(BufferedImage) marks
	 * nothing dirty, so the composite stays blank until an update batch covers it.
	 */
	public Composition(BufferedImage image) {
		width = image.getWidth();
		height = image.getHeight();
		layersModel = new VectorListModel( layers );
		compositeImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		BufferedImage newSelection = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		documentSelection = new ImageLayer( newSelection );
		addLayer( image );
	}

	/**
	 * Sets up the model, composite and blank mask but adds no layer, so callers must add one
	 * before getSize or getActiveImage return anything.
	 */
	public Composition(int width, int height) {
		this.width = width;
		this.height = height;
		layersModel = new VectorListModel( layers );
		compositeImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		BufferedImage newSelection = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		documentSelection = new ImageLayer( newSelection );
	}

	public Rectangle getBounds() {
		// Always at the origin, sized from the width and height fields.
		return new Rectangle( width, height );
	}

	public void startUpdate() {
		// Discards any regions left from an earlier batch and records the size so endUpdate can
		// detect a resize.
		dirtyRegion = null;
		dirtySelectionRegion = null;
		oldWidth = getWidth();
		oldHeight = getHeight();
	}

	public void endUpdate() {
		endUpdate( true );
	}

	/**
	 * Closes an update batch. A size change since startUpdate replaces the composite image, fires
	 * RESIZE and marks the whole image dirty. Then the union of the image and selection dirty
	 * regions, clipped to the bounds, is sent as CHANGED (REPAINT when fireEvent is false). Only the
	 * image dirty region is recomposited. For example, image dirty (10,10,20,20) and selection
	 * dirty (0,0,5,5) give the union (0,0,30,30).
	 */
	public void endUpdate( boolean fireEvent ) {
		if (oldWidth != getWidth() || oldHeight != getHeight()) {
			compositeImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			notifyListeners( new CompositionEvent(this, CompositionEvent.RESIZE) );
			// Marks the whole new area dirty so the freshly created blank composite is fully
			// redrawn below.
			updateAll();
		}

		if (this.dirtyRegion != null || dirtySelectionRegion != null) {
			Rectangle r = dirtyRegion;
			// When only the selection changed, the event region starts from the selection region
			// alone.
			if (r == null)
				r = dirtySelectionRegion;

			if (dirtySelectionRegion != null) {
				r = r.union( dirtySelectionRegion );
				selectionBounds = ImageUtils.getSelectedBounds( documentSelection.getImage() );
			}
			Rectangle b = new Rectangle(0, 0, width, height);
			Rectangle u = r.intersection( b );
			if (this.dirtyRegion != null) {
				updateImage( dirtyRegion );
			}
			// The clipped union is what listeners receive, even when only the selection changed
			// and no pixels were recomposited.
			notifyListeners( new CompositionEvent(this, fireEvent ? CompositionEvent.CHANGED : CompositionEvent.REPAINT, u) );

			dirtyRegion = null;
			dirtySelectionRegion = null;
		}
	}

	public void update( Rectangle region ) {
		// A null region is ignored; regions accumulate as unions, e.g. (0,0,10,10) then
		// (20,20,5,5) give (0,0,25,25).
		if (region != null) {
			if (dirtyRegion != null)
				dirtyRegion = dirtyRegion.union( region );
			else
				dirtyRegion = region;
		}
	}

	/**
	 * Marks the layer's bounds moved by the integer part of its transform's translation; rotation
	 * or scale is not taken into account, and a translation of 3.7 moves the region by 3.
	 */
	public void update( Layer layer ) {
		if (layer != null) {
			Rectangle r = layer.getBounds();
			AffineTransform t = layer.getTransform();
			if (t != null)
				r.translate( (int)t.getTranslateX(), (int)t.getTranslateY() );
			update( r );
		}
	}

	public void updateAll() {
		// Marks the whole composition, using the current width and height.
		update( new Rectangle(0, 0, getWidth(), getHeight()) );
	}

	public void updateSelection( Rectangle region ) {
		// Accumulates selection regions as a union, the same way update does for image regions.
		if (region != null) {
			if (dirtySelectionRegion != null)
				dirtySelectionRegion = dirtySelectionRegion.union( region );
			else
				dirtySelectionRegion = region;
		}
	}

	public void updateAllSelection() {
		// Marks the whole mask area, not just the part that changed.
		if (getSelection() != null)
			updateSelection( getSelectionLayer().getBounds() );
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ColorModel getColorModel() {
		// Always the default ARGB model, matching the TYPE_INT_ARGB images created here.
		return ColorModel.getRGBdefault();
	}

	/* Display methods */

	public void setDrawSelectionOnly( boolean drawSelectionOnly ) {
		// Runs its own full batch, so the composite switches between mask view and layer view at
		// once.
		this.drawSelectionOnly = drawSelectionOnly;
		startUpdate();
		updateAll();
		endUpdate();
	}

	public boolean getDrawSelectionOnly() {
		return drawSelectionOnly;
	}

	public BufferedImage getCompositeImage() {
		return compositeImage;
	}

	/* Image methods */

	public void setImage( BufferedImage image ) {
		// Reset before addLayer so the new image takes the first default layer number again.
		layerIndex = 0;
		// The old layers go, so nothing may still point at them.
		activeLayer = null;
		floatingLayer = floatingLayerParent = null;
		// Passing a null layer and filter turns the preview off.
		setPreviewFilter( null, null, 0, 0 );
		width = image.getWidth();
		height = image.getHeight();
		// Layers are cleared through the model; the new image then becomes the only layer.
		layersModel.removeAllElements();
		addLayer( image );

		compositeImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		BufferedImage newSelection = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		documentSelection = new ImageLayer( newSelection );

		// Only marks the area dirty; the composite is redrawn when the caller's endUpdate runs.
		updateAll();
	}

	/* Selection methods */

	public Layer getSelectionLayer() {
		return documentSelection;
	}

	public void setSelection( Layer layer ) {
		documentSelection = layer;
		// Bounds are recomputed at once here, but nothing is marked dirty.
		selectionBounds = ImageUtils.getSelectedBounds( layer.getImage() );
	}

	public BufferedImage getSelection() {
		return getSelectionLayer().getImage();
	}

	public void setSelection( BufferedImage selection ) {
		Layer layer = new ImageLayer( selection );
		setSelection( layer );
	}

	public void selectAllRGB( int color ) {
		// Color(int) ignores alpha, so the mask is filled with an opaque colour.
		BufferedImage image = documentSelection.getImage();
		Graphics2D g2 = image.createGraphics();
		g2.setColor( new Color(color) );
		g2.fillRect( 0, 0, image.getWidth(), image.getHeight() );
		g2.dispose();
		updateAllSelection();
	}

	public void selectAll() {
		BufferedImage selection = getSelection();
		Graphics2D g2 = selection.createGraphics();
		// Opaque black fills every mask pixel at full alpha.
		g2.setColor( new Color(0xff000000) );
		g2.fillRect( 0, 0, selection.getWidth(), selection.getHeight() );
		g2.dispose();
		updateAllSelection();
	}

	public void selectNone() {
		BufferedImage selection = getSelection();
		Graphics2D g2 = selection.createGraphics();
		// CLEAR sets every mask pixel to fully transparent zero.
		g2.setComposite( AlphaComposite.getInstance( AlphaComposite.CLEAR ) );
		g2.fillRect( 0, 0, selection.getWidth(), selection.getHeight() );
		g2.dispose();
		updateAllSelection();
	}

	/* Layer methods */

	public Layer addNewImageLayer( String name ) {
		// A null name takes the next counter value, e.g. with layerIndex 2 the name is formatted
		// with 3.
		if (name == null)
			name = MessageFormat.format( Messages.getString("Composition_Layer"), new Object[] { new Integer(++layerIndex) } );
		ImageLayer layer = new ImageLayer(name, new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
		addLayer( layer );
		return layer;
	}

	public void addLayer( Layer layer ) {
		// The new layer goes on top of the stack and its area is marked dirty.
		layersModel.addElement( layer );
		update( layer );
	}

	public Layer addLayer( BufferedImage image ) {
		// Unlike addLayer(Layer), this marks nothing dirty, so callers must update its area
		// themselves.
		layerIndex++;
		Layer layer = new ImageLayer( MessageFormat.format(Messages.getString("Composition_Layer"), new Object[] { new Integer(layerIndex) }), image );
		layersModel.addElement( layer );
		return layer;
	}

	public void removeLayer( Layer layer ) {
		// References to the removed layer are dropped first so later compositing or drops do not
		// draw into it; the event is fired even when the active layer did not change.
		if (layer == activeLayer)
			activeLayer = null;
		if (layer == floatingLayer || layer == floatingLayerParent) {
			floatingLayerParent = null;
			floatingLayer = null;
		}
		if (layer == previewLayer) {
			previewLayer = null;
			previewFilter = null;
		}

		layersModel.removeElement( layer );
		notifyListeners( new CompositionEvent(this, CompositionEvent.ACTIVE_LAYER_CHANGED) );
		updateAll();
	}

	public void moveLayerUp( Layer layer ) {
		// Up means toward the end of the list, which is drawn later and so on top; the top layer
		// or an absent layer is left alone.
		int i = layersModel.indexOf( layer );
		if (i != -1 && i < layersModel.size() - 1) {
			layersModel.removeElementAt( i );
			layersModel.insertElementAt( layer, i + 1 );
		}
	}

	public void moveLayerDown( Layer layer ) {
		// Down means toward the bottom; index 0 or an absent layer (-1) is left alone.
		int i = layersModel.indexOf( layer );
		if (i > 0) {
			layersModel.removeElementAt( i );
			layersModel.insertElementAt( layer, i - 1 );
		}
	}

	/**
	 * Moves a layer to a new position in the layer list.
	 * @param layer The layer that will be moved to <code>index</code>.
	 * @param index Target position of <code>layer</code>, counted in the list
	 * as it was before the layer was taken out.
	 */
	public void moveLayer( Layer layer, int index ) {
		// For example, in [A, B, C] moving A to 2 removes A to give [B, C], shifts the index to 1
		// and inserts there, giving [B, A, C]; none of the reordering methods mark anything dirty.
		int i = layersModel.indexOf( layer );
		if (i >= 0 && index != i) {
			layersModel.removeElementAt( i );
			if (index > i)
				index--; // the list is one shorter once the layer is removed
			layersModel.insertElementAt( layer, index );
		}
	}

	public Layer getTopLayer() {
		// Null when there are no layers.
		return layers.size() > 0 ? (Layer)layers.lastElement() : null;
	}

	public Layer getActiveLayer() {
		Layer layer;
		// The fallback is cached, so later changes to the top layer do not change the active
		// layer.
		if (activeLayer != null)
			layer = activeLayer;
		else
			layer = activeLayer = getTopLayer();
		return layer;
	}

	public void setActiveLayer( Layer layer ) {
		// Listeners hear about it only when the reference actually changes.
		if (layer != activeLayer) {
			activeLayer = layer;
			notifyListeners( new CompositionEvent(this, CompositionEvent.ACTIVE_LAYER_CHANGED) );
		}
	}

	public void layerHasChanged( Layer layer ) {
		// The event is fired whatever layer is passed.
		notifyListeners( new CompositionEvent(this, CompositionEvent.ACTIVE_LAYER_CHANGED) );
	}

	public java.util.Enumeration getLayerEnumeration() {
		return layers.elements();
	}

	public void setLayers( java.util.Vector layers ) {
		// The model takes the same vector as its delegate, so both read the new list.
		this.layers = layers;
		layersModel.setDelegate( layers );
	}

	public java.util.Vector getLayers() {
		return layers;
	}

	public VectorListModel getLayersModel() {
		return layersModel;
	}

	public int getNumLayers() {
		// Counted through the model rather than the vector.
		return layersModel.size();
	}
	
	/* This gets the Composition's internal selection layer */
	public Layer getDocumentSelectionLayer() {
		return documentSelection;
	}

	public Layer getFloatingLayer() {
		return floatingLayer;
	}

	public void setFloatingLayer( Layer layer )
	{
		// With no parent given, the two-argument form falls back to the active layer.
		setFloatingLayer( layer, null );
	}

	public void setFloatingLayer( Layer newFloatingLayer, Layer newFloatingLayerParent )
	{
		// The old floating area is marked dirty so it is erased on the next recomposite.
		Layer oldFloatingLayer = getFloatingLayer();
		if (oldFloatingLayer != null)
			update( oldFloatingLayer );

		if (newFloatingLayer != null) {
			// The parent becomes the active layer, which fires ACTIVE_LAYER_CHANGED if it differs.
			Layer parent = newFloatingLayerParent != null ? newFloatingLayerParent : getActiveLayer();
			floatingLayer = newFloatingLayer;
			floatingLayerParent = parent;
			update( floatingLayer );
			setActiveLayer( parent );
		} else {
			floatingLayer = null;
			floatingLayerParent = null;
		}
		// Every call, including one that clears the floating layer, ends by emptying the mask.
		selectNone();
	}

	public void addFloatingLayer( BufferedImage image, int x, int y) {
		// The floating layer starts at x, y over the current active layer.
		Layer layer = new ImageLayer( Messages.getString("Composition_Floating_Selection"), image );
		layer.setLocation( x, y );
		setFloatingLayer( layer, getActiveLayer() );
	}

	public void setPreviewFilter( Layer layer, BufferedImageOp filter, float x, float y ) {
		// The origin is used only when the previewed layer is the floating layer, in updateImage
		// and dropFloatingSelection.
		previewLayer = layer;
		previewFilter = filter;
		previewOriginX = x;
		previewOriginY = y;
	}

	public BufferedImageOp getPreviewFilter() {
		return previewFilter;
	}

	public Dimension getSize() {
		// Taken from the bottom layer, not from the width and height fields.
		return getBottomLayer().getSize();
	}

	public Layer getBottomLayer() {
		if (layers.size() > 0)
			return (Layer)layers.firstElement();
		return null;
	}

	public BufferedImage getActiveImage() {
		Layer layer = getActiveLayer();
		return layer != null ? layer.getImage() : null;
	}

	/**
	 * False when the mask is empty.
	 */
	public boolean hasSelection() {
		// Reflects the cached bounds, so it may not see a mask edit until setSelection, endUpdate
		// or dropFloatingSelection refreshes them.
		return selectionBounds != null;
	}

	public boolean hasFloatingSelection() {
		// Both the layer and its parent must be set to count as floating.
		return floatingLayer != null && floatingLayerParent != null;
	}

	public void sizeChanged( int width, int height ) {
		// Only the fields and mask change; layers keep their pixels. Marking the old area and then
		// the new area makes the dirty union cover both sizes, and endUpdate then sees the size
		// change and rebuilds the composite.
		startUpdate();
		dropFloatingSelection();
		updateAll();

		this.width = width;
		this.height = height;
		updateAll();

		setSelection( new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) );
		endUpdate();
	}

	public void resize( int width, int height, BufferedImageOp op )
	{
		startUpdate();
		// Pending floating pixels are merged into their parent before the layers are resized, so
		// they are resized with it.
		dropFloatingSelection();
		updateAll();

		Enumeration en = layers.elements();
		while ( en.hasMoreElements() ) {
			Layer layer = (Layer)en.nextElement();
			layer.resize( width, height, op );
		}
		this.width = width;
		this.height = height;
		updateAll();

		setSelection( new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) );
		endUpdate();
	}

	public void crop( Rectangle bounds ) {
		// Opens no batch and marks nothing dirty, so callers must update around it.
		Enumeration en = layers.elements();
		while ( en.hasMoreElements() ) {
			Layer layer = (Layer)en.nextElement();
			layer.crop( bounds );
		}
		width = bounds.width;
		height = bounds.height;
		setSelection( new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) );
	}

	public Rectangle getSelectedBounds() {
		return selectionBounds;
	}

	public Rectangle getSelectedOrActiveBounds() {
		if (selectionBounds != null)
			return selectionBounds;
		// With no selection, falls back to the bounds ImageUtils.getSelectedBounds reports for the
		// active layer's pixels.
		return ImageUtils.getSelectedBounds( getActiveLayer().getImage() );
	}

	public void offsetSelection( int dx, int dy, boolean wrap ) {
		startUpdate();
		// The floating layer is merged first so the mask can move without leaving floating pixels
		// behind.
		dropFloatingSelection();
		BufferedImage image = documentSelection.getImage();
		OffsetFilter of = new OffsetFilter( dx, dy, wrap );
		// OffsetFilter shifts the mask by dx, dy, wrapping pixels around the edges when wrap is
		// true.
		documentSelection.setImage( of.filter(image, null) );
		updateAllSelection();
		endUpdate();
	}

	public Layer floatSelection() {
		return floatSelection( false );
	}

	public Layer floatSelection( boolean copyOnly ) {
		// While a floating layer exists, the existing one is returned and nothing new is lifted.
		if (floatingLayer == null) {
			Layer parent = getActiveLayer();
			BufferedImage selection = getSelection();
			Rectangle bounds = getSelectedBounds();
			boolean hasSelection = bounds != null;
			if (!hasSelection) {
				// Without a selection, the whole non-empty area of the active layer is lifted.
				bounds = ImageUtils.getSelectedBounds( parent.getImage() );
			}
			if (bounds == null)
				return null;

			BufferedImage image = getActiveImage();
			Layer newLayer = new ImageLayer(
					Messages.getString("Composition_Floating_Selection"),ImageUtils.getSubimage(image,
							bounds.x, bounds.y, bounds.width, bounds.height));
			// The translation keeps the lifted pixels at the place they were cut from.
			newLayer.setTransform( AffineTransform.getTranslateInstance( bounds.x, bounds.y ) );
			if (hasSelection) {
				Graphics2D g2 = newLayer.getImage().createGraphics();
				// DST_IN keeps the copy's pixels only where the mask has alpha; shifting the mask
				// by -bounds lines it up, e.g. with bounds at (10,20) mask pixel (10,20) lands on
				// copy pixel (0,0).
				g2.setComposite( AlphaComposite.getInstance( AlphaComposite.DST_IN ) );
				g2.drawRenderedImage( selection, AffineTransform.getTranslateInstance( -bounds.x, -bounds.y ) );
				g2.dispose();
			}

			// A cut removes the lifted pixels from the parent: through the mask with DST_OUT, or
			// by clearing the whole rectangle when there was no selection.
			if (!copyOnly) {
				Graphics2D g2 = image.createGraphics();
				if (hasSelection) {
					g2.setComposite( AlphaComposite.getInstance(AlphaComposite.DST_OUT) );
					g2.drawRenderedImage( selection, null );
				} else {
					g2.setComposite( AlphaComposite.getInstance(AlphaComposite.CLEAR) );
					g2.fillRect( bounds.x, bounds.y, bounds.width, bounds.height );
				}
				g2.dispose();
			}

			// This also empties the mask through selectNone, since the floating layer now carries
			// the selection.
			setFloatingLayer( newLayer, parent );

			updateAll();
		}
		return floatingLayer;
	}

	public void dropFloatingSelection() {
		// The local shadows the field but holds the same reference.
		Layer floatingLayer = getFloatingLayer();
		if (floatingLayer != null) {
			// Floating pixels are painted into the parent through the floating transform and
			// location; a preview filter on the floating layer is applied here, so dropping keeps
			// what was previewed.
			Graphics2D g2 = floatingLayerParent.getImage().createGraphics();
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			AffineTransform t = floatingLayer.getTransform();
			if (t != null)
				g2.transform( t );
			if (floatingLayer == previewLayer && previewFilter != null) {
				g2.translate( previewOriginX, previewOriginY );
				g2.drawImage( floatingLayer.getImage(), previewFilter, floatingLayer.getX(), floatingLayer.getY() );
			} else
				g2.drawImage( floatingLayer.getImage(), null, floatingLayer.getX(), floatingLayer.getY() );
			g2.dispose();

			update( floatingLayer );
			// Clears the floating references and the mask through selectNone before the mask is
			// cleared again and its bounds recomputed.
			setFloatingLayer( null );

			BufferedImage image = getSelection();
			Graphics2D g = image.createGraphics();
			g.setComposite( AlphaComposite.getInstance(AlphaComposite.CLEAR) );
			g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
			g.dispose();
			updateAllSelection();
			selectionBounds = ImageUtils.getSelectedBounds( documentSelection.getImage() );
		}
	}

	/**
	 * The selection is merged with the layers first, then the mask is replaced by the filtered
	 * copy and its bounds recomputed.
	 */
	public void filterSelection( ImageFilter filter ) {
		startUpdate();
		dropFloatingSelection();
		BufferedImage image = getSelection();
		setSelection( ImageUtils.createImage(new FilteredImageSource(image.getSource(), filter)) );
		updateAllSelection();
		endUpdate();
	}

	public void filterSelection( BufferedImageOp filter ) {
		startUpdate();
		dropFloatingSelection();
		BufferedImage image = getSelection();
		// A null destination lets the op create the new mask image.
		setSelection( filter.filter(image, null) );
		updateAllSelection();
		endUpdate();
	}

	public Layer layerUnder( Layer layer ) {
		Layer under = null;
		int i = layersModel.indexOf( layer );
		// The layer at the next lower index; null for the bottom layer or one not in the list.
		if (i > 0) {
			under = (Layer)layersModel.elementAt( i - 1 );
		}
		return under;
	}

	public void dropLayer( Layer fl ) {
		// Any other pending floating layer is merged first so it is not lost.
		if (fl != floatingLayer)
			dropFloatingSelection();
		if (fl != null) {
			Layer under = layerUnder( fl );
			// The bottom layer has nothing under it, so it is left as it is.
			if (under != null) {
				Graphics2D g2 = under.getImage().createGraphics();
				AffineTransform at = fl.getTransform();
				if (at != null)
					g2.transform( at );
				// The layer's own composite and transform decide how it blends into the layer
				// below before it is removed.
				g2.setComposite( fl.getComposite() );
				g2.drawImage( fl.getImage(), null, fl.getX(), fl.getY() );
				g2.dispose();
				removeLayer( fl );
				setFloatingLayer( null );
				updateAllSelection();
			}
		}
	}

	/* Composition listener methods */

	public void addCompositionListener( CompositionListener listener ) {
		// The vector is created lazily on the first add.
		if (listeners == null)
			listeners = new java.util.Vector();
		listeners.addElement( listener );
	}

	public void removeCompositionListener( CompositionListener listener ) {
		if (listeners != null) {
			listeners.removeElement( listener );
		}
	}

	public void notifyListeners( CompositionEvent ce ) {
		if (listeners != null) {
			// Listeners are called in the order they were added.
			java.util.Enumeration en = listeners.elements();
			while ( en.hasMoreElements() ) {
				CompositionListener ol = (CompositionListener)en.nextElement();
				ol.imageChanged( ce );
			}
		}
	}

	public void setCompositionListeners( java.util.Vector listeners ) {
		this.listeners = listeners;
	}

	public java.util.Vector getCompositionListeners() {
		return listeners;
	}

	public void updateImage( Rectangle r ) {
		// Takes the rectangle apart and redraws that area.
		updateImage( r.x, r.y, r.width, r.height );
	}

	public void updateImage( int sx, int sy, int sw, int sh ) {
		if (compositeImage == null) {
			compositeImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		}

		Graphics2D g2 = compositeImage.createGraphics();
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON );
		// The clip keeps drawing inside the dirty area, and the CLEAR fill wipes it to transparent
		// so layers are redrawn from scratch.
		g2.clipRect( sx, sy, sw, sh );
		g2.setComposite( AlphaComposite.getInstance( AlphaComposite.CLEAR ) );
		g2.fillRect( sx, sy, sw, sh );
		// The mask is resized to the composition size so it lines up with the layers.
		if (documentSelection.getWidth() != getWidth() || documentSelection.getHeight() != getHeight()) {
			System.out.println(Messages.getString("Composition_Selection_size_incorrect"));
			documentSelection.setSize( getWidth(), getHeight() );
		}

		if ((floatingLayer != null) != (floatingLayerParent != null))
			System.out.println(Messages.getString("Composition_Bad_floating_layer") );

		if (drawSelectionOnly) {
			// In mask view only the mask is drawn, and the method returns before any layers.
			g2.setComposite( AlphaComposite.SrcOver );
			g2.drawImage( documentSelection.getImage(), null, documentSelection.getX(), documentSelection.getY() );
			g2.dispose();
			return;
		}

		Enumeration en = layers.elements();
		while ( en.hasMoreElements() ) {
			Layer layer = (Layer)en.nextElement();
			if (layer.isVisible()) {
				Rectangle b = layer.getBounds();

				AffineTransform t = layer.getTransform();
				// The graphics transform is saved so each layer's transform applies to that layer
				// only.
				AffineTransform st = g2.getTransform();
				if (t != null)
					g2.transform( t );
				g2.setComposite( layer.getComposite() );
				if (layer == floatingLayerParent && floatingLayer != null) {
					// Merge the floating layer onto its parent within the update region
					BufferedImage ffi = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
					Graphics2D fg2 = ffi.createGraphics();
					fg2.translate( -sx, -sy );
					fg2.drawImage( floatingLayerParent.getImage(), null, 0, 0 );
					if (floatingLayer.isVisible()) {
						// Placed at its location as well as its transform, as dropFloatingSelection places it.
						fg2.translate( floatingLayer.getX(), floatingLayer.getY() );
						if (floatingLayer == previewLayer && previewFilter != null) {
							fg2.translate( previewOriginX, previewOriginY );
							fg2.drawRenderedImage( filteredLayer(floatingLayer, previewFilter, true), floatingLayer.getTransform() );
							fg2.translate( -previewOriginX, -previewOriginY );
						} else {
							fg2.drawRenderedImage( floatingLayer.getImage(), floatingLayer.getTransform() );
						}
					}
					fg2.dispose();
					// The application frame is passed as the image observer.
					g2.drawImage( ffi, b.x + sx, b.y + sy, Application.getInstance().getFrame() );
				} else if (layer == previewLayer && previewFilter != null) {
					// The preview is filtered over the selection only, so unselected pixels show
					// unchanged.
					g2.drawImage( filteredLayer(previewLayer, previewFilter, false), null, b.x, b.y );
				} else {
					g2.drawImage( layer.getImage(), null, b.x, b.y );
				}

				g2.setTransform( st );
			}
		}

		g2.dispose();
	}

	/**
	 * Returns the layer image run through the filter, which may be a BufferedImageOp, a RasterOp
	 * or an ImageFilter; any other type causes a ClassCastException. If wholeLayer is true, or
	 * there is no selection, the whole layer is filtered and returned. Otherwise only the
	 * selection bounds are filtered and then blended into a copy of the layer through the
	 * selection mask, so the layer itself is left unchanged.
	 */
	public BufferedImage filteredLayer( Layer layer, Object filter, boolean wholeLayer ) {
		BufferedImageOp biop = null;
		ImageFilter imageFilter = null;

		BufferedImage selection = getSelection();
		Rectangle bounds = layer.getBounds();
		BufferedImage image = layer.getImage();
		boolean selectAll = wholeLayer;

		if (!wholeLayer) {
			// Uses the cached selection bounds; a null means the whole layer is filtered instead.
			bounds = getSelectedBounds();
			if (bounds == null) {
				bounds = layer.getBounds();
				selectAll = true;
			}
		}

		// Filter the layer through the filter
		BufferedImage ri;
		if (selectAll)
			ri = image;
		else
			ri = ImageUtils.getSubimage( image, bounds.x, bounds.y, bounds.width, bounds.height );

		if (filter instanceof BufferedImageOp) {
			biop = (BufferedImageOp)filter;
			ri = biop.filter( ri, null );
		} else if (filter instanceof RasterOp) {
			RasterOp rop = (RasterOp)filter;
			// The RasterOp writes into a new image of the same size and type.
			BufferedImage dsti = new BufferedImage(ri.getWidth(), ri.getHeight(), ri.getType());
			rop.filter( ri.getRaster(), dsti.getRaster() );
			ri = dsti;
		} else {
			imageFilter = (ImageFilter)filter;
			ri = ImageUtils.createImage( new FilteredImageSource(ri.getSource(), imageFilter) );
		}
		int width = ri.getWidth();
		int height = ri.getHeight();
		Rectangle b2 = new Rectangle(width, height);

		if (selectAll)
			return ri;

		// Coalesce the filtered layer with the composition using the user's selection as a mask
		image = ImageUtils.cloneImage( image );
		// getSubimage shares the copy's raster, so writing through this view changes the copy;
		// e.g. bounds (5,5,10,10) map filtered pixel (0,0) onto copy pixel (5,5).
		WritableRaster dsti = image.getSubimage( bounds.x, bounds.y, bounds.width, bounds.height ).getRaster();
		selection = selection.getSubimage( bounds.x, bounds.y, bounds.width, bounds.height );
		WritableRaster srci = ri.getRaster();
		// Filtered pixels are blended into the copy weighted by the mask over the same rectangle.
		ImageUtils.composeThroughMask( srci, dsti, selection.getRaster() );

		return image;
	}

	public void dump() {
		// Prints the state and writes each layer, the floating layer, mask and composite as PNG
		// files in the working directory, ignoring write failures, then recomposites the whole
		// image.
		System.out.println();
		System.out.println(MessageFormat.format(Messages.getString("Composition_Width"), new Object[] { new Integer(getWidth()) }));
		System.out.println(MessageFormat.format(Messages.getString("Composition_Height"), new Object[] { new Integer(getHeight()) }));
		System.out.println(Messages.getString("Composition_Layers"));
		java.util.Enumeration en = layers.elements();
		while ( en.hasMoreElements() ) {
			Layer layer = (Layer)en.nextElement();
			System.out.println(" "+layer);
			try { javax.imageio.ImageIO.write(layer.getImage(), "png", new File("_"+layer.getName()+".png")); } catch (Exception e) {}
		}
		System.out.println(MessageFormat.format(Messages.getString("Composition_Floating_Selection"), new Object[] {getFloatingLayer()}));
		System.out.println(MessageFormat.format(Messages.getString("Composition_Floating_parent"), new Object[] {floatingLayerParent}));
		System.out.println(MessageFormat.format(Messages.getString("Composition_Selection"), new Object[] {documentSelection}));
		System.out.println(MessageFormat.format(Messages.getString("Composition_Composite"), new Object[] {compositeImage}));
		try {
			if (floatingLayer != null)
				javax.imageio.ImageIO.write(floatingLayer.getImage(), "png", new File("_floating.png"));
			javax.imageio.ImageIO.write(documentSelection.getImage(), "png", new File("_selection.png"));
			javax.imageio.ImageIO.write(compositeImage, "png", new File("_composite.png"));
		} catch (Exception e) {}
		startUpdate();
		updateAll();
		endUpdate();
	}

	public Memento getLayersMemento() {
		// Captures the current layer list and references at the moment of the call.
		return new LayersMemento();
	}

	/**
	 * Vector.clone is shallow, so the snapshot shares Layer objects with the live list and only
	 * the list order and references are restored, not pixel edits.
	 */
	public class LayersMemento implements Memento {

		private java.util.Vector layers;
		private Layer savedFloatingLayer;
		private Layer savedFloatingParent;
		private Layer savedDocumentSelection;
		private Layer savedActiveLayer;

		public LayersMemento() {
			layers = (java.util.Vector)getLayers().clone();
			savedFloatingLayer = floatingLayer;
			savedFloatingParent = floatingLayerParent;
			savedDocumentSelection = documentSelection;
			savedActiveLayer = activeLayer;
		}

		public void restore() {
			// Each field is swapped with the live value, so calling restore again switches back to
			// the state before the first restore.
			java.util.Vector current = getLayers();
			setLayers( layers );
			layers = current;
			Layer saved = savedFloatingLayer;
			savedFloatingLayer = floatingLayer;
			floatingLayer = saved;
			saved = savedFloatingParent;
			savedFloatingParent = floatingLayerParent;
			floatingLayerParent = saved;
			saved = savedDocumentSelection;
			savedDocumentSelection = documentSelection;
			documentSelection = saved;
			saved = savedActiveLayer;
			savedActiveLayer = activeLayer;
			activeLayer = saved;
			// Fires an event and marks everything dirty, but opens no batch; the caller's
			// endUpdate redraws the composite.
			notifyListeners( new CompositionEvent(Composition.this, CompositionEvent.ACTIVE_LAYER_CHANGED) );
			updateAll();
		}

	}

}
