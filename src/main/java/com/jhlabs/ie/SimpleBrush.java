/*
 * Builds a square alpha mask for a round or elliptical brush with a soft edge, created lazily on
 * first use. Each getter calls makeBrush while the image is null, and sizeChanged clears the image
 * so the next call rebuilds it at the new size.
 */
package com.jhlabs.ie;

import com.jhlabs.image.ImageMath;
import com.jhlabs.image.MarbleFilter;
import com.jhlabs.image.PixelUtils;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.WritableRaster;

/**
 * This class implements a simple procedural, antialiased brush.
 */
public class SimpleBrush extends Brush {

    public SimpleBrush() {
        type = 0;
        // Without parameters the brush is a single opaque black pixel.
        image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xff000000);
    }

    public SimpleBrush(float radius) {
        // Softness defaults to a quarter of the radius, at least 1 pixel, as a fraction of the
        // radius; for radius 10 that is 2 pixels, 0.2.
        this(radius, Math.max(1, (int) (radius / 4)) / radius, 0, 1, 1);
    }

    public SimpleBrush(float radius, float softness, float angle, float aspect, float roundness) {
        type = 0;
        this.radius = radius;
        this.softness = softness;
        this.angle = angle;
        this.aspect = aspect;
        this.roundness = roundness;
        setFilters(new BufferedImageOp[]{new MarbleFilter()});
    }

    public void makeBrush() {
        int r = (int) Math.ceil(radius);
        // The image spans the centre pixel plus r pixels on each side: radius 4.3 gives r 5 and a
        // 11 by 11 image.
        int imageSize = 2 * r + 1;
        int width = imageSize;
        image = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
        WritableRaster raster = image.getRaster();

        // Width of the fading edge in pixels; alpha fades out between distance radius - s and
        // radius.
        float s = softness * radius;
        float cosa = (float) Math.cos(angle);
        float sina = (float) Math.sin(angle);
        float x1 = cosa, y1 = sina, x2 = -sina, y2 = cosa;

        // Roundness below 0.01 is raised so the exponent 2 / roundness stays finite; roundness 1
        // gives exponent 2, a circle, and roundness 2 gives exponent 1, a diamond.
        roundness = (float) Math.max(0.01, roundness);
        double roundPower = 2 / roundness;
        double rinv = roundness / 2;
        int[] pixels = new int[width];
        float smoothStep;

        for (int y = -r; y <= r; y++) {
            for (int x = -r; x <= r; x++) {
                // Rotates the offset by the angle, then divides t by aspect to stretch the shape
                // along that axis.
                float t = x1 * y + y1 * x;
                float u = x2 * y + y2 * x;
                t /= aspect;
                float dist = (float) Math.pow(Math.pow(Math.abs(u), roundPower) + Math.pow(Math.abs(t), roundPower), rinv);
                // Ramps from 0 at distance radius - s to 1 at radius, so radius 10 with softness
                // 0.2 gives full alpha up to 8 pixels out and none beyond 10.
                smoothStep = ImageMath.smoothStep(radius - s, radius, dist);
                int value = PixelUtils.clamp((int) (255 * (1 - smoothStep)));
                // Only alpha is set; the colour bits stay 0.
                pixels[x + r] = value << 24;
            }
            // The pixels array holds one row and is reused for the next y.
            raster.setDataElements(0, y + r, width, 1, pixels);
        }
        type = 0;
    }

    public BufferedImage getImage() {
        if (image == null)
            makeBrush();
        return image;
    }

    public BufferedImage getImage(int frame) {
        if (image == null)
            makeBrush();
        return image;
    }

    public int getWidth() {
        if (image == null)
            makeBrush();
        return image.getWidth();
    }

    public int getHeight() {
        if (image == null)
            makeBrush();
        return image.getHeight();
    }

    protected void sizeChanged() {
        image = null;
    }

    public boolean imageIsTransformed() {
        return true;
    }

}
