package com.jhlabs.app;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A text field for numbers. Its document is a NumericDocument, which refuses characters that
 * cannot be part of a number. Values read from the field are kept within the minimum and maximum
 * set on it; text that does not parse reads as 0 (then kept within those limits).
 */
public class NumericTextField extends JTextField
{
	/**
	 * -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE is the smallest
	 * positive one and would clamp every negative value.
	 */
	private double minValue = -Double.MAX_VALUE;
	private double maxValue = Double.MAX_VALUE;

	/**
	 * A field that takes any decimal number, signed and with an exponent.
	 */
	public NumericTextField( int columns )
	{
		super( columns );
		((NumericDocument)getDocument()).setup( columns, true, true, true, false );
	}

	/**
	 * A field showing an initial integer value.
	 *
	 * @param columns width in characters
	 * @param value the initial value
	 * @param allowNegative a minus sign may be typed
	 * @param allowDecimal a decimal point may be typed
	 * @param allowHex the hex digits a-f may be typed
	 */
	public NumericTextField( int columns, int value, boolean allowNegative, boolean allowDecimal, boolean allowHex )
	{
		super( columns );
		((NumericDocument)getDocument()).setup( columns, allowNegative, allowDecimal, false, allowHex );
		setValue( value );
	}

	/**
	 * JTextField's constructor calls this before this class's field initialisers have run, so the
	 * document is built before minValue and maxValue are set.
	 */
	protected Document createDefaultModel()
	{
		return new NumericDocument( this );
	}

	public void setMinValue( int minValue )
	{
		this.minValue = minValue;
	}

	public void setMinValue( float minValue )
	{
		this.minValue = minValue;
	}

	public void setMaxValue( int maxValue )
	{
		this.maxValue = maxValue;
	}

	public void setMaxValue( float maxValue )
	{
		this.maxValue = maxValue;
	}

	public void setValue( int value )
	{
		setText( Integer.toString( value ) );
	}

	public void setValue( float value )
	{
		setText( Float.toString( value ) );
	}

	public double getDoubleValue()
	{
		double value;
		try
		{
			value = Double.parseDouble( getText() );
		}
		catch ( NumberFormatException e )
		{
			value = 0;
		}
		// NaN fails both tests and is returned unchanged.
		if ( value < minValue )
			value = minValue;
		else if ( value > maxValue )
			value = maxValue;
		return value;
	}

	/**
	 * The value rounded to the nearest integer.
	 */
	public int getIntValue()
	{
		// Rounds half up: 2.5 gives 3, -2.5 gives -2.
		return (int)Math.round( getDoubleValue() );
	}
}
