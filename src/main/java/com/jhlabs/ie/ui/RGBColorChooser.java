/*
 * Shows the painting context's foreground color in three red, green and blue text fields, and sets
 * that color as the user types. Typing goes through the document listener methods to
 * textValueChanged, which reads all three fields with getValue and pushes the color. An fgColor
 * property change, received between startup and shutdown, comes back through propertyChange to
 * setColor, which rewrites the fields. The shared updating flag keeps these two paths from feeding
 * each other. A popup menu on the panel switches the number format, and both setColor and getValue
 * follow it.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.app.NumericDocument;
import com.jhlabs.app.NumericTextField;
import com.jhlabs.ie.Palette;
import com.jhlabs.image.PaintingContext;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RGBColorChooser extends JPanel implements Palette, DocumentListener, ActionListener, PropertyChangeListener {

	/**
	 * Display formats for the fields: decimal 0 to 255, hexadecimal 0 to ff, and fractions from
	 * 0.0 to 1.0.
	 */
	public static final int DECIMAL255 = 0;
	public static final int HEX255 = 1;
	public static final int FLOAT1 = 2;
	
	private JTextField red, green, blue;
	/**
	 * Set while this panel pushes a color, so the fgColor event it causes does not rewrite the
	 * fields being typed in, and while it shows a color, so filling the fields pushes nothing back.
	 */
	private boolean updating;
	private int mode = DECIMAL255;
	private JPopupMenu menu;
	private JMenuItem decimalItem, hexItem, floatItem;
	private static final Font SMALL_FONT = new Font( "dialog", Font.PLAIN, 9 );

	public RGBColorChooser() {
		setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
		add( new JLabel( Messages.getString( "RGBColorChooser_R" ) ) ); //$NON-NLS-1$
		add( red = new NumericTextField( 3, 0, false, false, false ) );
		add( new JLabel( Messages.getString( "RGBColorChooser_G" ) ) ); //$NON-NLS-1$
		add( green = new NumericTextField( 3, 0, false, false, false ) );
		add( new JLabel( Messages.getString( "RGBColorChooser_B" ) ) ); //$NON-NLS-1$
		add( blue = new NumericTextField( 3, 0, false, false, false ) );
		red.getDocument().addDocumentListener( this );
		green.getDocument().addDocumentListener( this );
		blue.getDocument().addDocumentListener( this );
		
		// Make all the children use a small font
		int n = getComponentCount();
		// Covers the three labels and three fields added above; anything added to the panel later
		// keeps its own font.
		for ( int i = 0; i < n; i++ )
			getComponent( i ).setFont( SMALL_FONT );
		
		menu = new JPopupMenu( Messages.getString( "RGBColorChooser_RGB_Mode" ) ); //$NON-NLS-1$
		menu.add( decimalItem = new JMenuItem( Messages.getString( "RGBColorChooser_Decimal_0_255" ) ) ); //$NON-NLS-1$
		decimalItem.addActionListener( this );
		menu.add( hexItem = new JMenuItem( Messages.getString( "RGBColorChooser_Hex_0_FF" ) ) ); //$NON-NLS-1$
		hexItem.addActionListener( this );
		menu.add( floatItem = new JMenuItem( Messages.getString( "RGBColorChooser_0_0_0_1" ) ) ); //$NON-NLS-1$
		floatItem.addActionListener( this );
		addMouseListener( new MousePopupListener() );
	}
	
	class MousePopupListener extends MouseAdapter {
		public void mousePressed( MouseEvent e ) {
			checkPopup( e );
		}
		public void mouseClicked( MouseEvent e ) {
			checkPopup( e );
		}
		public void mouseReleased( MouseEvent e ) {
			checkPopup( e );
		}
		/**
		 * Checked on press, click and release, because platforms differ in which of these events
		 * is the popup trigger.
		 */
		private void checkPopup( MouseEvent e ) {
			if ( e.isPopupTrigger() )
				menu.show( RGBColorChooser.this, e.getX(), e.getY() );
		}
	}

	public void actionPerformed( ActionEvent e ) {
		Object source = e.getSource();
		if ( source == decimalItem ) {
			setMode( DECIMAL255 );
		} else if ( source == hexItem ) {
			setMode( HEX255 );
		} else if ( source == floatItem ) {
			setMode( FLOAT1 );
		}
	}
	
	/**
	 * Sets up each field's document again for the new format, then refills the fields from the
	 * current foreground color so they show it in that format. Choosing the current mode does
	 * nothing.
	 */
	public void setMode( int mode ) {
		if ( mode != this.mode ) {
			this.mode = mode;
			setupDocument( red, mode );
			setupDocument( green, mode );
			setupDocument( blue, mode );
			setColor( PaintingContext.getInstance().getFgColor() );
		}
	}
	
	/**
	 * Any mode other than HEX255 or FLOAT1 falls to the default label and gets the decimal setup.
	 */
	public void setupDocument( JTextField text, int mode ) {
		NumericDocument document = (NumericDocument)text.getDocument();
		switch ( mode ) {
		default:
		case DECIMAL255:
			document.setup( 3, false, false, false, false );
			break;
		case HEX255:
			document.setup( 2, false, false, false, true );
			break;
		case FLOAT1:
			document.setup( 4, false, true, false, false );
			break;
		}
	}
	
	/**
	 * Does nothing while updating is set, so the echo of a color this panel just pushed leaves the
	 * typed text alone. Alpha is ignored. Hex output is not padded, so red 10 shows as "a"; in
	 * FLOAT1, red 255 shows as "1.0".
	 */
	public void setColor( int rgb ) {
		if ( !updating ) {
			int r = (rgb >> 16) & 0xff;
			int g = (rgb >> 8) & 0xff;
			int b = rgb & 0xff;
			String rts, gts, bts;
			switch ( mode ) {
			case HEX255:
				rts = Integer.toHexString( r );
				gts = Integer.toHexString( g );
				bts = Integer.toHexString( b );
				break;
			case FLOAT1:
				rts = Float.toString( r / 255.0f );
				gts = Float.toString( g / 255.0f );
				bts = Float.toString( b / 255.0f );
				break;
			default:
			case DECIMAL255:
				rts = Integer.toString( r );
				gts = Integer.toString( g );
				bts = Integer.toString( b );
				break;
			}
			// Each setText fires document events; while updating they do not write the partly
			// updated fields back as the color.
			updating = true;
			red.setText( rts );
			green.setText( gts );
			blue.setText( bts );
			updating = false;
		}
	}
	
	public void insertUpdate( DocumentEvent e ) {
		textValueChanged( e );
	}
	
	public void removeUpdate( DocumentEvent e ) {
		textValueChanged( e );
	}
	
	public void changedUpdate( DocumentEvent e ) {
		textValueChanged( e );
	}
	
	/**
	 * Any edit, including one that leaves a field empty, sets the foreground color from all three
	 * fields. A field that fails to parse counts as 0. The fields filled by setColor push nothing.
	 */
	public void textValueChanged( DocumentEvent e ) {
		if ( updating )
			return;
		int r = getValue( red );
		int g = getValue( green );
		int b = getValue( blue );
		updating = true;
		PaintingContext.getInstance().setFgColor( 0xff000000 | (r << 16) | (g << 8) | b );
		updating = false;
	}

	/**
	 * Parses the field in the current format and clamps the result to 0..255. Hex "ff" gives 255,
	 * decimal 300 gives 255, "-5" gives 0, and FLOAT1 "0.5" gives 127, because 127.5 is truncated
	 * toward zero.
	 */
	public int getValue( JTextField text ) {
		int n;
		try {
			String val = text.getText();
			switch ( mode ) {
			case HEX255:
				n = Integer.parseInt( val, 16 );
				break;
			case FLOAT1:
				n = (int)(Float.parseFloat( val ) * 255);
				break;
			default:
			case DECIMAL255:
				n = Integer.parseInt( val );
				break;
			}
			if ( n < 0 )
				n = 0;
			else if ( n > 255 )
				n = 255;
			return n;
		} catch ( NumberFormatException e ) {
			return 0;
		}
	}

	/**
	 * Only listens from startup until shutdown; outside that, outside color changes are not shown.
	 */
	public void startup( Application application ) {
		PaintingContext.getInstance().addPropertyChangeListener( this );
	}

	public void shutdown() {
		PaintingContext.getInstance().removePropertyChangeListener( this );
	}

	/**
	 * Only fgColor changes are shown, and their new value is cast to a Color.
	 */
	public void propertyChange( PropertyChangeEvent evt ) {
		if ( "fgColor".equals( evt.getPropertyName() ) ) //$NON-NLS-1$
			setColor( ((Color)evt.getNewValue()).getRGB() );
	}

	/**
	 * Returns a translated display name looked up in the message bundle.
	 */
	public String getName() {
		return Messages.getString( "RGBColorChooser_5" ); //$NON-NLS-1$
	}
	
}
