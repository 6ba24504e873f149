/*
 * Builds a list of brushes from an XML description by acting as a SAX handler. readBrushes
 * attaches a new reader to a parser, parses the stream and returns the brushes in document order.
 * Each brush start tag creates a Brush, appends it and makes it current, and the image, filter and
 * opacity tags that follow then change that current brush, so they must come after a brush tag.
 * Brush attributes are copied onto bean properties by name. Image paths are resolved against the
 * base directory, and frame counts accept hexadecimal and octal prefixes.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.beans.BeanUtils;
import com.jhlabs.image.BoxBlurFilter;
import com.jhlabs.image.ImageUtils;
import com.jhlabs.xml.XMLParser;
import com.jhlabs.xml.XMLUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class BrushReader implements DocumentHandler {

    private Vector brushes = new Vector();
    /**
     * The brush most recently opened, which the image, filter and opacity tags modify.
     */
    private Brush brush;
    private File baseDir;

    public BrushReader( File baseDir ) {
        this.baseDir = baseDir;
    }

    /**
     * Parsing runs to completion before returning, so the vector holds every brush found in the
     * stream.
     */
    public static Vector readBrushes( File baseDir, InputStream stream ) throws SAXException, IOException {
        BrushReader reader = new BrushReader( baseDir );
        XMLParser parser = new XMLParser();
        parser.setDocumentHandler( reader );
        parser.parse( new InputSource( stream ) );
        return reader.getBrushes();
    }

    public Vector getBrushes() {
        return brushes;
    }

    public void setDocumentLocator( Locator locator ) {
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startElement( String tagName, AttributeList attributes )
            throws SAXException
    {
        if ( tagName.equals("brushes") ) {
        }
        else if ( tagName.equals("brush") ) {
            brush = new Brush();
            brushes.addElement( brush );
            int count = attributes.getLength();
            for ( int i = 0; i < count; i++ ) {
                String name = attributes.getName( i );
                String value = attributes.getValue( i );
                // A property that cannot be set is reported and skipped, so the remaining
                // attributes are still applied.
                try {
                    BeanUtils.setProperty( brush, name, value );
                } catch (Exception e) {
                    System.out.println( MessageFormat.format(Messages.getString("BrushReader_Cannot_set_property"), //$NON-NLS-1$
                            new Object[] {name, value}));
                    e.printStackTrace();
                }
            }
        }
        else if ( tagName.equals("image") ) {
            String src = attributes.getValue( "src" );
            try {
                // The src path is taken relative to baseDir; any failure here, including a missing
                // brush, is caught below and the image is skipped.
                Image image = Toolkit.getDefaultToolkit().getImage( new File(baseDir, src).getPath() );
                BufferedImage bImage = ImageUtils.createImage( image.getSource() );
                int frames = getIntValue( attributes, "frames", 1 );
                brush.setFrames( frames );
                brush.setImage( bImage );
                // Radius falls back to half the image width when no attribute set it, e.g. a 32
                // pixel wide image gives 16.0.
                if ( brush.getRadius() == 0 )
                    brush.setRadius( bImage.getWidth() / 2.0f );
            } catch (Exception e) {
                System.out.println( MessageFormat.format(Messages.getString("BrushReader_Cannot_get_image"), //$NON-NLS-1$
                        new Object[] {src}) );
                e.printStackTrace();
            }
        }
        else if ( tagName.equals("filter") ) {
            // Attributes of the filter tag are not read; every filter tag installs the same single
            // blur with fixed settings.
            brush.setFilters( new BufferedImageOp[] { new BoxBlurFilter( 3, 3, 1 ) } );
        }
        else if ( tagName.equals("opacity") ) {
            // A missing base attribute keeps the brush's current opacity, while a missing pressure
            // attribute sets sensitivity to 0.
            float base = XMLUtils.getFloatValue( attributes, "base", brush.getOpacity() );
            float pressure = XMLUtils.getFloatValue( attributes, "pressure", 0 );
            brush.setOpacity( base );
            brush.setPressureSensitivity( pressure );
        }
    }

    public void endElement( String name ) throws SAXException {
    }

    public void characters( char[] ch, int start, int length ) throws SAXException {
    }

    public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException {
    }

    public void processingInstruction( String target, String data ) throws SAXException {
    }

    /**
     * Returns def when the attribute list is null, the attribute is absent or its text cannot be
     * parsed.
     */
    private int getIntValue( AttributeList attributes, String name, int def ) {
        if ( attributes != null ) {
            String v = attributes.getValue(name);
            if ( v != null ) {
                try {
                    return parseInt(v, def);
                }
                catch (NumberFormatException e) {
                }
            }
        }
        return def;
    }

    /**
     * Reads an optional minus sign, then picks the radix from a prefix: "0x", "0X" or "#" for hex,
     * a leading 0 for octal. For example "-0x1F" parses "1F" in base 16 to 31 and returns -31. Bad
     * digits are caught and give defaultValue instead of an exception.
     */
    public static int parseInt( String s, int defaultValue ) throws NumberFormatException {
        int radix = 10;
        int i = 0;

        boolean negative = false;
        if (s.startsWith("-")) {
            negative = true;
            i++;
        }

        if (s.startsWith("0x", i) || s.startsWith("0X", i)) {
            radix = 16;
            i += 2;
        }
        else if (s.startsWith("#", i)) {
            radix = 16;
            i++;
        }
        else if (s.startsWith("0", i) && s.length() > 1 + i) {
            radix = 8;
            i++;
        }

        try {
            int value = parseInt2(s.substring(i), radix);
            return negative ? -value : value;
        }
        catch (NumberFormatException e) {// use default
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static int parseInt2( String s, int radix ) throws NumberFormatException {
        int result = 0,
                digit;

        boolean negative = false;
        int i = 0,
                len = s.length();
        // Digits accumulate as a negative number, bounded by -MAX_VALUE for positive input or
        // MIN_VALUE for negative input.
        int limit = -Integer.MAX_VALUE;
        int multmin;

        if ( len > 0 ) {
            if ( s.charAt(0) == '-' ) {
                negative = true;
                limit = Integer.MIN_VALUE;
                i++;
            }
            // multmin is the smallest value that can be multiplied by radix without passing the
            // limit.
            multmin = limit / radix;

            if ( i < len ) {
                digit = Character.digit(s.charAt( i++), radix);
                if ( digit < 0 )
                    throw new NumberFormatException(s);
                else
                    result = -digit;
            }

            while ( i < len ) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(s.charAt( i++), radix);
                if ( digit < 0 || result < multmin ) {
                    throw new NumberFormatException(s);
                }
                result *= radix;
                // Checks that subtracting the digit stays at or above the limit.
                if ( result < limit + digit )
                    throw new NumberFormatException(s);
                result -= digit;
            }
        }
        else {
            throw new NumberFormatException(s);
        }

        if ( negative ) {
            // i > 1 means at least one digit followed the minus sign.
            if ( i > 1 ) {
                return result;
            }
            else {// Only got "-"
                throw new NumberFormatException(s);
            }
        }
        // For "12" in base 10 the result goes -1, then -10 - 2 = -12, and negating it returns 12.
        return -result;
    }
}
