/*
 * Paints brush strokes into a composition's active image as the user drags. doStartDrag sets up a
 * DrawingTask, graphics on the active image and two brush-sized ARGB buffers, and fills the first
 * with paint (a colour, or pixels cloned from a source image) masked by the brush's frame image.
 * Each doDrag shifts the newest point into a four-point window, and doApplyBrush walks a cubic
 * B-spline through those points, calling apply for a dab whenever the curve has moved more than
 * the spacing since the last dab. apply sets opacity, scatter, scale and rotation for one dab,
 * records the touched area on the task and hands drawing to dabBrush. With a nonzero brush rate, a
 * background thread keeps dabbing at the last position until stop is called.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.TabletWrapper;
import com.jhlabs.composite.MiscComposite;
import com.jhlabs.ie.Brush;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;
import com.jhlabs.ie.SimpleBrush;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;

public class BrushTool extends ImageTool implements Runnable {

	protected Brush brush;
	protected Graphics2D imageGraphics, bufferGraphics;
	protected BufferedImage selection;
	protected static BufferedImage paperTexture;
	protected int color;
	/**
	 * Zero means apply uses the brush's own blend mode; any other value overrides it.
	 */
	protected int mode = 0;
	protected float opacity;
	protected boolean autoPickColor = false;
	/**
	 * fade counts down once per dab from fadeOut, and opacity is scaled by fade/fadeOut; with
	 * fadeOut 4 the dabs get 4/4, 3/4, 2/4, 1/4 of it, then nothing.
	 */
	protected int fadeOut, fade;
	protected float pressure;
	protected int spacing = 1;
	protected int scatter;
	protected boolean moved;
	protected boolean pickOnEachDab = false;
	/**
	 * A follow-path dab needs a direction, so the first dab waits until doDrag has a second point.
	 */
	protected boolean pendingFirstDab = false;
	protected int nextFrame;
	protected Color paintColor;
	protected float paintHSB[] = new float[3];
	/**
	 * Bounds of every dab in the current update pass, reset to MAX_VALUE and -1 before each pass.
	 */
	protected int minX, maxX, minY, maxY;
	protected Random random = new Random();
	/**
	 * 256 steps of a full turn, scaled by 255, indexed by a random byte for scatter.
	 */
	protected static int[] sinTable, cosTable;
	private static BrushToolCustomizer customizer;
	protected BufferedImage brushBuffer, brushBuffer2;
	/**
	 * The last four stroke points in image coordinates, used as B-spline control points, oldest
	 * first.
	 */
	protected float sx0, sx1, sx2, sx3;
	protected float sy0, sy1, sy2, sy3;
	/**
	 * Position of the last dab; the -10000 start makes the first spline sample always exceed the
	 * spacing.
	 */
	protected float lastx, lasty;
	/**
	 * Values tested in this class: 1 draws the frame image unpainted, 2 clones from sourceImage, 3
	 * picks colour from the image.
	 */
	private int paintMode;
	/**
	 * sourceX/Y come from a shift-drag; destX/Y from the first stroke after it, and their
	 * difference is the clone offset.
	 */
	protected int sourceX, sourceY;
	protected int destX, destY;
	protected boolean hasDestination = false;
	protected BufferedImage sourceImage;
	protected boolean aligned;

	/**
	 * Volatile because the airbrush thread reads both while the event thread changes them.
	 */
	private volatile Thread thread;
	private volatile boolean running;
	private int rate;
	private DrawingTask task;

	private static TabletWrapper tablet;

	static {
		try {
			tablet = new TabletWrapper();
		} catch (Throwable e) {
		}
	}

	public BrushTool() {
		brush = new SimpleBrush(5.0f);

		// The tables are static, so they are built once and shared by every instance.
		if (sinTable == null) {
			sinTable = new int[256];
			cosTable = new int[256];

			for (int i = 0; i < 256; i++) {
				double d = (Math.PI * 2.0 * i) / 256.0;

				// For i = 64, d is pi/2, giving sin 255 and cos 0.
				sinTable[i] = (int) ((255 * Math.sin(d)));
				cosTable[i] = (int) ((255 * Math.cos(d)));
			}
		}
	}

	public void setBrush(Brush brush) {
		this.brush = brush;
	}

	public Brush getBrush() {
		return brush;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setAutoPickColor(boolean autoPickColor) {
		this.autoPickColor = autoPickColor;
	}

	public boolean getAutoPickColor() {
		return autoPickColor;
	}

	public boolean doStartDrag() {
		// Ends any airbrush thread left from an earlier stroke.
		stop();

		final Composition composition = view.getComposition();
		int x = view.XTox(currX);
		int y = view.YToy(currY);

		// A shift-drag only sets the clone source and clears the destination; returning false
		// starts no stroke.
		if (event.isShiftDown()) {
			sourceImage = view.getActiveImage();
			sourceX = x;
			sourceY = y;
			hasDestination = false;
			return false;
		}

		// The destination is kept across strokes until the next shift-drag, so aligned cloning
		// keeps one offset.
		if (!hasDestination) {
			destX = x;
			destY = y;
			hasDestination = true;
		}

		if (sourceImage == null)
			sourceImage = view.getActiveImage();

		task = new DrawingTask(composition);
		view.doTask(task);

		imageGraphics = composition.getActiveImage().createGraphics();

		if (brush == null)
			brush = view.getCompositionApplication().getBrush();

		paintMode = brush.getPaintMode();
		// getPaintMode may be overridden; the base version returns the value just read from the
		// brush.
		paintMode = getPaintMode();
		autoPickColor = paintMode == 3;
		// Paint must be picked again per dab when tint varies, frames change, or pixels are
		// cloned.
		pickOnEachDab = brush.getTintVariation() != 0f || brush.getFrames() > 1 || paintMode == 2;
		aligned = isAligned();

		int wid = brush.getWidth();
		int ht = brush.getHeight();
		brushBuffer = new BufferedImage(wid, ht, BufferedImage.TYPE_INT_ARGB);
		brushBuffer2 = new BufferedImage(wid, ht, BufferedImage.TYPE_INT_ARGB);
		bufferGraphics = brushBuffer2.createGraphics();

		Graphics2D g = brushBuffer.createGraphics();
		// Outside mode 1 the buffer is filled with paint, then DstIn keeps that paint only where
		// the frame image has alpha.
		if (paintMode != 1) {
			pickPaint(g, x, y);
			g.setComposite(AlphaComposite.DstIn);
		}
		nextFrame = 0;
		g.drawImage(getNextFrame(), null, 0, 0);
		g.dispose();

		selection = view.getSelection();
		// The selection mask is only used when the composition reports selected bounds.
		if (composition.getSelectedBounds() == null)
			selection = null;

		opacity = brush.getOpacity();
		scatter = brush.getScatter();

		spacing = brush.getSpacing();

		if (spacing < 1)
			spacing = 1;

		fade = fadeOut = brush.getFadeOut();

		lastx = -10000;
		lasty = -10000;

		// All four control points start at the press point, so the spline begins there.
		sx0 = sx1 = sx2 = sx3 = x;
		sy0 = sy1 = sy2 = sy3 = y;

		/* Draw the first dab */
		if (brush.getFollowPath())
			pendingFirstDab = true;
		else
			doApplyBrush();

		moved = false;

		rate = brush.getRate();
		// A nonzero rate starts the airbrush thread.
		if (rate != 0)
			start();

		return true;
	}

	protected int getPaintMode() {
		return paintMode;
	}

	protected boolean isAligned() {
		return brush.isAligned();
	}

	protected void pickPaint(Graphics2D g, float tx, float ty) {
		if (getPaintMode() == 2) {
			int x1, y1;
			if (aligned) {
				// Example: source (100,50), destination (10,10), dab at (20,15) gives (110,55);
				// with a 10x10 brush it becomes (105,50), so source pixel (105,50) lands at buffer
				// (0,0).
				x1 = sourceX + (int) tx - destX;
				y1 = sourceY + (int) ty - destY;
			} else {
				// Unaligned cloning measures from this drag's start, so every stroke begins again
				// at the source point.
				x1 = sourceX + (int) tx - view.XTox(startX);
				y1 = sourceY + (int) ty - view.YToy(startY);
			}
			x1 -= brush.getWidth() / 2;
			y1 -= brush.getHeight() / 2;

			g.setComposite(AlphaComposite.Clear);
			g.fillRect(0, 0, brush.getWidth(), brush.getHeight());
			g.setComposite(AlphaComposite.SrcOver);
			g.drawRenderedImage(sourceImage, AffineTransform.getTranslateInstance(-x1, -y1));
		} else {
			// The pixel under the cursor is clamped into the source image bounds before reading.
			if (autoPickColor)
				color = sourceImage.getRGB(Math.max(0, Math.min(sourceImage.getWidth() - 1, view.XTox(currX))), Math.max(0,
						Math.min(sourceImage.getHeight() - 1, view.YToy(currY))));
			else
				color = view.getPaintColor(event);

			paintColor = new Color(color);
			Color.RGBtoHSB(paintColor.getRed(), paintColor.getGreen(), paintColor.getBlue(), paintHSB);
			float var = brush.getTintVariation();
			if (var != 0.0f) {
				// Only hue is jittered, by a Gaussian scaled by the tint variation; saturation and
				// brightness are kept.
				paintColor = Color.getHSBColor(var * (float) random.nextGaussian() + paintHSB[0], paintHSB[1], paintHSB[2]);
				g.setColor(paintColor);
			} else
				g.setColor(paintColor);
			g.fillRect(0, 0, brush.getWidth(), brush.getHeight());
		}
	}

	/**
	 * Synchronized against other synchronized callers; with erase true nothing is done.
	 */
	public synchronized void doDrag(boolean erase) {
		if (!erase) {
			sx0 = sx1;
			sx1 = sx2;
			sx2 = sx3;
			sx3 = view.XTox(currX);

			sy0 = sy1;
			sy1 = sy2;
			sy2 = sy3;
			sy3 = view.YToy(currY);

			if (pendingFirstDab) {
				Composition composition = view.getComposition();
				composition.startUpdate();
				minX = minY = Integer.MAX_VALUE;
				maxX = maxY = -1;
				// The delayed first dab sits on the previous point and points toward the new one.
				apply(sx2, sy2, sx3 - sx2, sy3 - sy2);

				composition.update(new Rectangle(minX - 1, minY - 1, maxX - minX + 2, maxY - minY + 2));
				composition.endUpdate();
				lastx = sx2;
				lasty = sy2;
				pendingFirstDab = false;
			}
			doApplyBrush();
			this.moved = true;
		}
	}

	public void doEndDrag() {
		// The closing doDrag repeats the current point, so the spline runs on toward the release
		// position.
		stop();
		if (moved)
			doDrag(false);

		if (bufferGraphics != null)
			bufferGraphics.dispose();
		bufferGraphics = null;
		if (imageGraphics != null)
			imageGraphics.dispose();
		imageGraphics = null;
		task = null;
	}

	public void doApplyBrush() {
		Composition composition = view.getComposition();
		composition.startUpdate();
		float sx01, sy01;

		// Squared spacing is compared with squared distance, which avoids a square root.
		float space = spacing * spacing;
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = -1;
		pressure = 1;
		if (tablet != null)
			pressure = tablet.getPressure();
		
		// About a thousand samples per segment; dabs only fall where the distance test passes.
		for (float t = 0; t <= 1; t += 0.001f) {
			float t2 = t * t;
			float t3 = t2 * t;

			// Uniform cubic B-spline weights summing to 1; at t=0 they are 1/6, 4/6, 1/6, 0 and at
			// t=1 they are 0, 1/6, 4/6, 1/6, so the segment runs from near sx1 to near sx2.
			float b0 = (1 - 3 * t + 3 * t2 - t3) / 6;
			float b1 = (4 - 6 * t2 + 3 * t3) / 6;
			float b2 = (1 + 3 * t + 3 * t2 - 3 * t3) / 6;
			float b3 = t3 / 6;

			sx01 = b0 * sx0 + b1 * sx1 + b2 * sx2 + b3 * sx3;
			sy01 = b0 * sy0 + b1 * sy1 + b2 * sy2 + b3 * sy3;

			float dx = sx01 - lastx;
			float dy = sy01 - lasty;
			if (dx * dx + dy * dy > space) {
				apply(sx01, sy01, dx, dy);
				lastx = sx01;
				lasty = sy01;
			}
		}

		composition.update(new Rectangle(minX - 1, minY - 1, maxX - minX + 2, maxY - minY + 2));
		composition.endUpdate();
	}

	/**
	 * tx, ty are the buffer's top-left corner; clone mode floors them so copied pixels stay whole.
	 */
	public void dabBrush(float tx, float ty) {
		if (getPaintMode() == 2) {
			tx = (float) Math.floor(tx);
			ty = (float) Math.floor(ty);
		}
		// DstIn against the selection, shifted by -tx,-ty, keeps only the brush pixels over
		// selected image pixels.
		if (selection != null) {
			bufferGraphics.setComposite(AlphaComposite.Src);
			bufferGraphics.drawImage(brushBuffer, null, 0, 0);
			bufferGraphics.setComposite(AlphaComposite.DstIn);
			bufferGraphics.drawRenderedImage(selection, AffineTransform.getTranslateInstance(-tx, -ty));

			imageGraphics.drawRenderedImage(brushBuffer2, AffineTransform.getTranslateInstance(tx, ty));
		} else
			imageGraphics.drawRenderedImage(brushBuffer, AffineTransform.getTranslateInstance(tx, ty));

	}

	/**
	 * sx, sy are the dab centre and dx, dy the stroke direction used by follow-path.
	 */
	public void apply(float sx, float sy, float dx, float dy) {
		int wid = brush.getWidth();
		int ht = brush.getHeight();
		float eopac = opacity;
		if (fadeOut != 0) {
			eopac = opacity * fade / fadeOut;
			if (fade > 0)
				fade--;
		}
		eopac *= pressure;
		// Skips the dab when fade has reached 0 or pressure is 0.
		if (eopac == 0)
			return;

		/* Offset the x, y coordinates by the required scatter amount */
		if (scatter != 0) {
			// Moves the dab a Gaussian distance in one of 256 random directions.
			double gauss = scatter * random.nextGaussian();
			int index = random.nextInt() & 0xff;
			sx += gauss * cosTable[index] / 255;
			sy += gauss * sinTable[index] / 255;
		}

		if (pickOnEachDab) {
			Graphics2D g = brushBuffer.createGraphics();
			
			pickPaint(g, sx, sy);
			if (getPaintMode() == 1)
				g.setComposite(AlphaComposite.Src);
			else
				g.setComposite(AlphaComposite.DstIn);
			g.drawImage(getNextFrame(), null, 0, 0);
			g.dispose();
		}

		// Turns the centre into the buffer's top-left corner.
		sx -= wid / 2;
		sy -= ht / 2;

		int mode = this.mode == 0 ? brush.getBlendMode() : this.mode;
		imageGraphics.setComposite(MiscComposite.getInstance(mode, eopac));

		int w1 = wid;
		int h1 = ht;
		AffineTransform oldTransform = imageGraphics.getTransform();
		float theta = brush.getRotation();
		float scale = brush.getScale();
		boolean follow = brush.getFollowPath();
		float cx = sx + wid / 2;
		float cy = sy + ht / 2;

		float s = 1, angle = 0;
		if (!brush.imageIsTransformed()) {
			// Scales the image to the brush radius; radius 10 on a 10-pixel image gives s = 2.
			s = 2 * (float) brush.getRadius() / wid;
			angle = brush.getAngle();
		}

		if (scale != 0)
			s *= 1 + scale * random.nextGaussian();

		if (follow || theta != 0) {
			angle += theta * random.nextGaussian();
			// atan2(dx, -dy) is 0 for upward movement and pi/2 for rightward.
			if (follow)
				angle += Math.atan2(dx, -dy);
		}

		// Scaling and rotation are applied around the dab centre cx, cy.
		if (s != 1 || angle != 0) {
			imageGraphics.translate(cx, cy);
			if (s != 1) {
				imageGraphics.scale(s, s);
				w1 *= s;
				h1 *= s;
			}
			if (angle != 0) {
				imageGraphics.rotate(angle);
				// A rotated box can grow by up to root 2 in width and height, so the touched size
				// is widened to match.
				w1 *= 1.4142;
				h1 *= 1.4142;
			}
			imageGraphics.translate(-cx, -cy);
		}

		// Example: wid 10, s 2, sx 0 gives w1 20 and a 31-wide area from -10, around centre 5.
		task.touchRectangle((int) (sx - w1 + wid), (int) (sy - h1 + ht), 2 * w1 - wid + 1, 2 * h1 - ht + 1);
		dabBrush(sx, sy);

		// Restoring the transform keeps one dab's scale and rotation out of the next.
		imageGraphics.setTransform(oldTransform);

		minX = Math.min(minX, (int) sx - w1 + wid);
		maxX = Math.max(maxX, (int) sx + w1 + 1);
		minY = Math.min(minY, (int) sy - h1 + ht);
		maxY = Math.max(maxY, (int) sy + h1 + 1);
	}

	private BufferedImage getNextFrame() {
		int frames = brush.getFrames();
		if (frames > 1)
			switch (brush.getFramePolicy()) {
			// Policy 0 picks a random frame, 1 cycles through them; other policies and
			// single-frame brushes use the default image.
			case 0:
				return brush.getImage((int) (Math.random() * frames));
			case 1:
				// With 3 frames this yields 1, 2, 0, 1 and so on; nextFrame reset to 0 makes frame
				// 1 come first.
				nextFrame = ++nextFrame % frames;
				return brush.getImage(nextFrame);
			}
		return brush.getImage();
	}

	public boolean hasCustomizer() {
		return true;
	}

	/**
	 * One customizer is created lazily and shared by all instances.
	 */
	public Component getCustomizer() {
		if (customizer == null)
			customizer = new BrushToolCustomizer();
		return customizer;
	}

	private void start() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	private void stop() {
		running = false;
		// The thread ends after its current sleep, once it sees running false or that it is no
		// longer the tool's thread.
		thread = null;
	}

	public void run() {
		final Thread worker = Thread.currentThread();
		// Checking thread == worker makes a thread quit once a newer one has replaced it.
		while (running && thread == worker) {
			try {
				Thread.sleep(rate);
				// The dab is made on the event thread, as the drag's are, so it never meets a
				// stroke that doEndDrag has ended or doStartDrag is setting up.
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						if (running && thread == worker) {
							Composition composition = view.getComposition();
							minX = minY = Integer.MAX_VALUE;
							maxX = maxY = -1;
							// The airbrush keeps dabbing at the resting position (the last dab, in
							// image coordinates), with a fixed rightward direction, every rate
							// milliseconds.
							apply(lastx, lasty, 1, 0);
							composition.startUpdate();
							composition.update(new Rectangle(minX, minY, maxX - minX, maxY - minY));
							composition.endUpdate();
						}
					}
				});
			} catch (InterruptedException e) {
			} catch (InvocationTargetException e) {
				// Failures inside the dab are thrown again on this thread as unchecked exceptions.
				throw new RuntimeException(e.getCause());
			}
		}
	}

	public String getToolTipText() {
		return Messages.getString("BrushTool_tooltip_Brush_Tool"); //$NON-NLS-1$
	}

}
