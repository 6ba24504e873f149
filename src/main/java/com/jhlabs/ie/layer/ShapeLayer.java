/*
 * A layer subclass that adds only a private Shape field.
 */
package com.jhlabs.ie.layer;

import java.awt.Shape;

public class ShapeLayer extends Layer {
    private Shape shape;
}
