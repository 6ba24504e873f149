/*
 * Colormap editor that shows a ColormapWell and passes Colormap objects straight to and from it,
 * firing a property change whenever the well reports a change.
 */
package com.jhlabs.beans;

import com.jhlabs.image.Colormap;
import com.jhlabs.image.ColormapWell;

import java.awt.Component;

class ColormapProperty extends AbstractPropertyEditor {
	protected ColormapWell colormapWell;

	public ColormapProperty( String name, String property ) {
		super( name, property );
	}

	public Component getCustomEditor() {
		colormapWell = new ColormapWell();
		colormapWell.addChangeListener( this );
		return colormapWell;
	}

	public Object getValue() {
		return colormapWell.getColormap();
	}

	public void setValue( Object obj ) {
		colormapWell.setColormap( (Colormap)obj );
	}
}
