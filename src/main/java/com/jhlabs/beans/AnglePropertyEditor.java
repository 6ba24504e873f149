/*
 * Angle editor whose slider works in whole degrees while the value it exchanges is a Float in
 * radians. The 0 to 360 and 0 to 180 ranges use prebuilt sliders, and any other range gets a plain
 * slider over the truncated bounds.
 */
package com.jhlabs.beans;

import com.jhlabs.swing.SliderFactory;

import java.awt.Component;

import javax.swing.JSlider;

public class AnglePropertyEditor extends FloatPropertyEditor {

	public AnglePropertyEditor( String name, String property, float min, float max, float def ) {
		super( name, property, min, max, def );
	}

	public Component getCustomEditor() {
		if ( min == 0.0f && max == 360.0f)
			slider = SliderFactory.create360AngleSlider();
		else if ( min == 0.0f && max == 180.0f)
			slider = SliderFactory.create180AngleSlider();
		else
			slider = new JSlider( JSlider.HORIZONTAL, (int)getMinValue(), (int)getMaxValue(), (int)getDefaultValue() );
			
		slider.setPaintTicks( true );
		// The spacing equals the full range, so ticks and labels fall only at the two ends, for
		// example 0 and 360.
		slider.setMajorTickSpacing( (int)(getMaxValue()-getMinValue()) );
		slider.setPaintLabels( true );
		slider.addChangeListener( this );

		return slider;
	}

	public Object getValue() {
		// A slider value of 90 gives about 1.5708. setValue truncates after converting, so 1.0
		// radian becomes 57 degrees.
		return new Float( Math.toRadians( slider.getValue() ) );
	}

	public void setValue( Object value ) {
		slider.setValue( (int)Math.toDegrees(((Float)value).floatValue()) );
	}
}
