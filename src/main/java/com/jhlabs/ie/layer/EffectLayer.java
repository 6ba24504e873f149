/*
 * A layer subclass that holds a BufferedImageOp field and reports a fixed name.
 */
package com.jhlabs.ie.layer;

import java.awt.image.BufferedImageOp;

public class EffectLayer extends Layer {
    private BufferedImageOp op;

    public String toString() {
        return "EffectLayer";
    }
}
