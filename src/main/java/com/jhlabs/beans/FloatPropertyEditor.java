/*
 * Float editor on an integer slider scaled by 100, so two decimal places survive. For example,
 * bounds 0 to 1 with default 0.5 become a slider from 0 to 100 set at 50, and getValue divides
 * back to 0.5.
 */
package com.jhlabs.beans;

import java.awt.Component;
import java.util.Dictionary;

import javax.swing.JLabel;
import javax.swing.JSlider;

class FloatPropertyEditor extends AbstractPropertyEditor {
	protected JSlider slider;
	protected float def, min, max;

	public FloatPropertyEditor( String name, String property, float min, float max, float def ) {
		super( name, property );
		this.min = min;
		this.max = max;
		this.def = def;
	}

	public void setDefaultValue( float value ) {
		def = value;
	}

	public float getDefaultValue() {
		return def;
	}

	public void setMinValue( float value ) {
		min = value;
	}

	public float getMinValue() {
		return min;
	}

	public void setMaxValue( float value ) {
		max = value;
	}

	public float getMaxValue() {
		return max;
	}

	public Component getCustomEditor() {
		slider = new JSlider( JSlider.HORIZONTAL, (int)(getMinValue()*100), (int)(getMaxValue()*100), (int)(getDefaultValue()*100) );
		slider.setPaintTicks( true );
		slider.setMajorTickSpacing( (int)((getMaxValue()-getMinValue())*100) );
		slider.setPaintLabels( true );
		slider.setFont( PropertySheet.SMALL_FONT );
		// Turning labels on with a nonzero tick spacing makes Swing build a label table. Its end
		// entries, which would read the scaled 0 and 100, are replaced with the unscaled 0.0 and
		// 1.0.
		Dictionary labels = slider.getLabelTable();
		labels.put( new Integer(slider.getMinimum()), new JLabel( Float.toString(min) ) );
		labels.put( new Integer(slider.getMaximum()), new JLabel( Float.toString(max) ) );
		slider.setLabelTable( labels );
		slider.addChangeListener( this );
		return slider;
	}

	public Object getValue() {
		return new Float( slider.getValue()/100f );
	}

	public void setValue( Object obj ) {
		// Multiplying and then casting truncates, so 0.337 becomes 33 and reads back as 0.33.
		slider.setValue( (int)((Float)obj*100f) );
	}
}
