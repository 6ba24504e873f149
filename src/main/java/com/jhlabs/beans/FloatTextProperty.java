/*
 * Float editor that replaces the slider with a five-column numeric text field bounded by the
 * inherited min and max. Every edit of the field's document fires a property change, and the value
 * read back is the field's double narrowed to a Float.
 */
package com.jhlabs.beans;

import com.jhlabs.app.NumericTextField;

import java.awt.Component;

class FloatTextProperty extends FloatPropertyEditor {
	protected NumericTextField field;
	protected PropertySheet ui;

	public FloatTextProperty( String name, String property, float min, float max, float def ) {
		super( name, property, min, max, def );
	}

	public Component getCustomEditor() {
		field = new NumericTextField( 5 );
		field.setMinValue( getMinValue() );
		field.setMaxValue( getMaxValue() );
		field.getDocument().addDocumentListener( this );
		return field;
	}

	public Object getValue() {
		return new Float((float)field.getDoubleValue());
	}

	public void setValue( Object obj ) {
		field.setValue( ((Float)obj).floatValue() );
	}
}
