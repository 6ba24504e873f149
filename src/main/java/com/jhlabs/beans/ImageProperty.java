/*
 * Image editor that shows an ImageChooser, fires a property change on its item events and reads
 * the chosen image as the value.
 */
package com.jhlabs.beans;

import com.jhlabs.image.ImageChooser;

import java.awt.Component;

class ImageProperty extends AbstractPropertyEditor {
	protected ImageChooser chooser;

	public ImageProperty( String name, String property ) {
		super( name, property );
	}

	public Component getCustomEditor() {
		chooser = new ImageChooser();
		chooser.addItemListener( this );
		return chooser;
	}

	public Object getValue() {
		return chooser.getImage();
	}

	public void setValue( Object obj ) {
	}
}
