package com.jhlabs.app;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text model of a number field. Inserted text that contains a character the current rules do not
 * allow is refused as a whole (with a beep); digits are always allowed.
 */
public class NumericDocument extends PlainDocument
{
	private JTextField field;
	private boolean allowNegative;
	private boolean allowDecimal;
	private boolean allowExponent;
	private boolean allowHex;

	/**
	 * @param field the text field this document belongs to, whose width setup changes
	 */
	public NumericDocument( JTextField field )
	{
		this.field = field;
	}

	/**
	 * Sets the field width and the input rules.
	 *
	 * @param columns width of the field in characters
	 * @param allowNegative a minus sign may be typed
	 * @param allowDecimal a decimal point may be typed
	 * @param allowExponent an exponent (e or E, with its sign) may be typed
	 * @param allowHex the hex digits a-f and A-F may be typed
	 */
	public void setup( int columns, boolean allowNegative, boolean allowDecimal, boolean allowExponent, boolean allowHex )
	{
		this.allowNegative = allowNegative;
		this.allowDecimal = allowDecimal;
		this.allowExponent = allowExponent;
		this.allowHex = allowHex;
		field.setColumns( columns );
		// Revalidating makes the layout pick up the new column width.
		field.revalidate();
	}

	public void insertString( int offset, String text, AttributeSet attributes ) throws BadLocationException
	{
		// A null insert is ignored without a beep.
		if ( text == null )
			return;
		for ( int i = 0; i < text.length(); i++ )
		{
			if ( !isAllowed( text.charAt( i ) ) )
			{
				Toolkit.getDefaultToolkit().beep();
				// Nothing is inserted at all: pasted text with one bad character is refused whole.
				return;
			}
		}
		super.insertString( offset, text, attributes );
	}

	private boolean isAllowed( char c )
	{
		// Only which characters appear is checked, not where they appear or how often.
		if ( c >= '0' && c <= '9' )
			return true;
		if ( allowHex && ( (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') ) )
			return true;
		if ( allowNegative && c == '-' )
			return true;
		if ( allowDecimal && c == '.' )
			return true;
		// The exponent rule alone also admits '-' and '+', so "1e-5" can be typed even with
		// negatives off.
		if ( allowExponent && ( c == 'e' || c == 'E' || c == '-' || c == '+' ) )
			return true;
		return false;
	}
}
