/*
 * A paintable layer whose content is a BufferedImage. It can be resized by filtering its image,
 * and it can be snapshotted through a memento whose restore swaps the stored image with the
 * layer's current one.
 */
package com.jhlabs.ie.layer;

import com.jhlabs.util.Memento;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * A layer that draws an image.
 */
public class ImageLayer extends Layer {
    public ImageLayer( BufferedImage image ) {
        super( image );
    }

    public ImageLayer( String name, BufferedImage image ) {
        super( name, image );
    }

    //--- Layer overrides ---------------------------------------------------------------------------------------------

    public boolean isPaintable() {
        return true;
    }

    public void resize( int width, int height, BufferedImageOp op ) {
        // width and height are ignored, so the new size comes entirely from op. A null destination
        // makes filter create and return a new image.
        image = op.filter( image, null );
    }
    //--- End of Layer overrides --------------------------------------------------------------------------------------

    public Memento getLayerContentsMemento() {
        return new LayerContentsMemento();
    }

    public class LayerContentsMemento implements Memento {
        private BufferedImage image;

        public LayerContentsMemento() {
            image = ImageLayer.this.getImage();
        }

        public void restore() {
            // restore swaps rather than copies: the current image is kept in the memento, so a
            // second restore brings back the image the first one replaced.
            BufferedImage image = this.image;
            this.image = ImageLayer.this.getImage();
            ImageLayer.this.setImage( image );
        }
    }
}
