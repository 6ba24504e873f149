/*
 * Percentage editor on a prebuilt slider whose position is divided by 100, so a position of 75
 * reads as 0.75. setValue of 0.3 moves the slider to 30.
 */
package com.jhlabs.beans;

import com.jhlabs.swing.SliderFactory;

import java.awt.Component;

class PercentageProperty extends FloatPropertyEditor {

	public PercentageProperty( String name, String property, float def ) {
		super( name, property, 0, 100, def );
	}

	public Component getCustomEditor() {
		slider = SliderFactory.createPercentageSlider();
		slider.addChangeListener( this );

		return slider;
	}

	public Object getValue() {
		return new Float( slider.getValue()/100f );
	}

	public void setValue( Object obj ) {
		slider.setValue( (int)((Float)obj*100f) );
	}
}
