package com.jhlabs.ie.layer;

import java.util.Iterator;
import java.util.Vector;

/**
 * A layer that groups several layers.
 */
public class GroupLayer extends Layer {
    /**
     * Child layers in insertion order. Duplicates and nulls are accepted. Iterating while the list
     * is changed throws ConcurrentModificationException.
     */
    private Vector children;

    public GroupLayer() {
        children = new Vector();
    }

    /**
     * Add the given layer.
     */
    public void addLayer( Layer layer ) {
        children.add( layer );
    }

    /**
     * Remove the given layer.
     */
    public void removeLayer( Layer layer ) {
        // Removes only the first occurrence. Does nothing if the layer is absent.
        children.remove( layer );
    }

    /**
     * Return the number of layers.
     */
    public int numLayers() {
        return children.size();
    }

    /**
     * Return an iterator for the layers.
     */
    public Iterator getLayers() {
        return children.iterator();
    }

    public String toString() {
        return "GroupLayer";
    }
}
