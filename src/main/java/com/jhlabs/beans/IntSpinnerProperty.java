/*
 * Integer editor that replaces the slider with a spinner stepping by 1 between the inherited
 * minimum and maximum, starting at the default. getValue returns the model's current Number.
 */
package com.jhlabs.beans;

import java.awt.Component;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class IntSpinnerProperty extends IntProperty {
	private JSpinner spinner;

	public IntSpinnerProperty( String name, String property, int min, int max, int def ) {
		super( name, property, min, max, def );
	}

	public Component getCustomEditor() {
		Integer v = new Integer( getDefaultValue() );
		Integer min = new Integer( getMinValue() );
		Integer max = new Integer( getMaxValue() );
		Integer step = new Integer( 1 );
		// SpinnerNumberModel throws an IllegalArgumentException unless min <= default <= max.
		SpinnerNumberModel model = new SpinnerNumberModel( v, min, max, step );
		spinner = new JSpinner( model );
		spinner.addChangeListener( this );
		return spinner;
	}

	public Object getValue() {
		SpinnerNumberModel model = (SpinnerNumberModel)spinner.getModel();
		return model.getNumber();
	}

	public void setValue( Object obj ) {
		spinner.setValue( (Integer)obj );
	}
}
