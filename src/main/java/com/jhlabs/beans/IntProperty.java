/*
 * Integer editor on a slider from the minimum to the maximum, starting at the default, and
 * exchanging the slider position as an Integer. The bounds and default are read only when
 * getCustomEditor builds the slider, so changing them later has no effect on an existing slider.
 */
package com.jhlabs.beans;

import java.awt.Component;

import javax.swing.JSlider;

class IntProperty extends AbstractPropertyEditor {
	protected JSlider slider;
	private int def, min, max;

	public IntProperty( String name, String property, int min, int max, int def ) {
		super( name, property );
		this.min = min;
		this.max = max;
		this.def = def;
	}

	public void setDefaultValue( int value ) {
		def = value;
	}

	public int getDefaultValue() {
		return def;
	}

	public void setMinValue( int value ) {
		min = value;
	}

	public int getMinValue() {
		return min;
	}

	public void setMaxValue( int value ) {
		max = value;
	}

	public int getMaxValue() {
		return max;
	}

	public Component getCustomEditor() {
		// The slider model rejects a default outside min to max with an IllegalArgumentException.
		slider = new JSlider( JSlider.HORIZONTAL, getMinValue(), getMaxValue(), getDefaultValue() );
		slider.setPaintTicks( true );
		// The spacing equals the range, so ticks and labels appear only at the two ends, for
		// example 0 and 255.
		slider.setMajorTickSpacing( getMaxValue()-getMinValue() );
		slider.setPaintLabels( true );
		slider.addChangeListener( this );

		return slider;
	}

	public Object getValue() {
		return new Integer( slider.getValue() );
	}

	public void setValue( Object obj ) {
		slider.setValue( ((Integer)obj).intValue() );
	}
}
