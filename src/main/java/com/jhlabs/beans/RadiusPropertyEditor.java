package com.jhlabs.beans;

import java.awt.Component;

import javax.swing.JSlider;

/**
 * A radius in whole pixels between min and max. The value is a Float. FilterTool gives
 * properties edited with it a handle that is dragged to change the radius.
 */
public class RadiusPropertyEditor extends FloatPropertyEditor {

	public RadiusPropertyEditor( String name, String property, float min, float max, float def ) {
		super( name, property, min, max, def );
	}

	public Component getCustomEditor() {
		// Min, max and default are truncated, so 2.9 becomes 2; a default outside min..max makes
		// the slider throw IllegalArgumentException.
		slider = new JSlider( JSlider.HORIZONTAL, (int)getMinValue(), (int)getMaxValue(), (int)getDefaultValue() );
		slider.setPaintTicks( true );
		// Ticks only at the two ends.
		slider.setMajorTickSpacing( (int)(getMaxValue()-getMinValue()) );
		slider.setPaintLabels( true );
		slider.setFont( PropertySheet.SMALL_FONT );
		slider.addChangeListener( this );
		return slider;
	}

	public Object getValue() {
		return new Float( slider.getValue() );
	}

	public void setValue( Object obj ) {
		// Rounds to the nearest pixel: 5.6 shows as 6.
		slider.setValue( Math.round( ((Float)obj).floatValue() ) );
	}
}
