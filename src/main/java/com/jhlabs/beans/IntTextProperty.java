/*
 * Integer editor using a five-column numeric text field limited to the inherited bounds. Each
 * document edit fires a property change, and getValue reads the field as an Integer.
 */
package com.jhlabs.beans;

import com.jhlabs.app.NumericTextField;

import java.awt.Component;

class IntTextProperty extends IntProperty {
	private NumericTextField field;

	public IntTextProperty( String name, String property, int min, int max, int def ) {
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
		return new Integer( field.getIntValue() );
	}

	public void setValue( Object obj ) {
		field.setValue( ((Integer)obj).intValue() );
	}
}
