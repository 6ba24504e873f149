/*
 * Colour editor that shows a ColorWell and exchanges its colour as the Integer from getRGB. The
 * well is created in getCustomEditor, so getValue and setValue work only after that call.
 */
package com.jhlabs.beans;

import com.jhlabs.image.ColorWell;

import java.awt.Component;

class ColorProperty extends AbstractPropertyEditor {
	protected ColorWell colorwell;
	private int def;

	public ColorProperty( String name, String property, int def ) {
		super( name, property );
		this.def = def;
	}

	public void setDefaultValue( int value ) {
		def = value;
	}

	public int getDefaultValue() {
		return def;
	}

	public Component getCustomEditor() {
		colorwell = new ColorWell();
		colorwell.addChangeListener( this );
		return colorwell;
	}

	public Object getValue() {
		return new Integer( colorwell.getRGB() );
	}

	public void setValue( Object obj ) {
		colorwell.setRGB( ((Integer)obj).intValue() );
	}
}
