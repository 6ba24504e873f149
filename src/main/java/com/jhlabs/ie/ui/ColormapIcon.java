/*
 * Paints a colormap as a horizontal strip. makeImage samples the colormap into an image one pixel
 * high, and paintIcon stretches that image over the component's inner area on top of a
 * checkerboard, so transparency shows. The image is built lazily during painting and rebuilt only
 * after rebuild or setColormap marks it stale. Rebuilds reuse the same animated MemoryImageSource,
 * so the Image object stays the same.
 */
package com.jhlabs.ie.ui;

import com.jhlabs.image.Colormap;
import com.jhlabs.image.ImageUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class ColormapIcon implements Icon {
    private Colormap colormap;
    private Image image;
    private int width, height;
    private boolean newImage = true;
    private MemoryImageSource source;

    public ColormapIcon(Colormap colormap) {
        this(colormap, 128, 12);
    }

    public ColormapIcon(Colormap colormap, int width, int height) {
        this.colormap = colormap;
        this.width = width;
        this.height = height;
    }

    public void rebuild() {
        newImage = true;
    }

    public void setColormap(Colormap colormap) {
        this.colormap = colormap;
        newImage = true;
    }

    public Colormap getColormap() {
        return colormap;
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (colormap != null) {
            if (newImage || image == null)
                image = makeImage(c, width);
            // Draws at the component's size minus its insets, not at the icon's declared width and
            // height.
            int w = c.getSize().width;
            int h = c.getSize().height;
            if (c instanceof Container) {
                Insets insets = ((Container) c).getInsets();
                w -= insets.left + insets.right;
                h -= insets.top + insets.bottom;
            }
            ImageUtils.paintCheckedBackground(c, g, x, y, w, h);
            g.drawImage(image, x, y, w, h, SwingUtilities.getRoot(c));
        }
    }

    public Image getImage() {
        return image;
    }

    private Image makeImage(Component c, int width) {
        int[] pixels = new int[width];
        for (int x = 0; x < width; x++) {
            // Samples at x/width, so with a width of 128 the last sample is at 127/128, not 1.
            pixels[x] = colormap.getColor((float)x / width);
        }

        newImage = false;
        // Later rebuilds push new pixels into the animated source, which updates the existing
        // image in place.
        if (image == null) {
            source = new MemoryImageSource(width, 1, ColorModel.getRGBdefault(), pixels, 0, width);
            image = c.createImage(source);
            source.setAnimated(true);
        }
        else
            source.newPixels(pixels, ColorModel.getRGBdefault(), 0, width);
        return image;
    }
}
