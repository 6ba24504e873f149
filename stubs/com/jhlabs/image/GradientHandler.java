/* Stand-in for the JH Labs support class com.jhlabs.image.GradientHandler (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * Reads colormaps from XML, the format the colormap list saves:
 * <pre>
 * &lt;colormaps&gt;
 *  &lt;gradient-colormap&gt;
 *   &lt;knot x='0' rgb='#ff000000' blend='linear' type='rgb'/&gt; ...
 *  &lt;/gradient-colormap&gt;
 *  &lt;linear-colormap rgb1='#ff000000' rgb2='#ffffffff'/&gt;
 *  &lt;colormap&gt; &lt;color rgb='#ff000000'/&gt; ... &lt;/colormap&gt;
 * &lt;/colormaps&gt;
 * </pre>
 * Knot positions run from 0 to 255; colours are hexadecimal ARGB. Blends are linear, spline,
 * circle-up, circle-down or constant; types are rgb, hue-cw or hue-ccw. A colormap element lists
 * colours spaced evenly from 0 to 1.
 */
public class GradientHandler extends HandlerBase {

	private static final String[] BLENDS = { "linear", "spline", "circle-up", "circle-down", "constant" };
	private static final int[] BLEND_VALUES = { Gradient.LINEAR, Gradient.SPLINE, Gradient.CIRCLE_UP, Gradient.CIRCLE_DOWN, Gradient.CONSTANT };
	private static final String[] TYPES = { "rgb", "hue-cw", "hue-ccw" };
	private static final int[] TYPE_VALUES = { Gradient.RGB, Gradient.HUE_CW, Gradient.HUE_CCW };

	private Vector colormaps = new Vector();
	private Vector xs, rgbs, kinds;

	public GradientHandler() {
	}

	/**
	 * Returns the colormaps read, in document order.
	 */
	public Vector getColormaps() {
		return colormaps;
	}

	public void startElement(String name, AttributeList attributes) throws SAXException {
		if (name.equals("gradient-colormap") || name.equals("colormap")) {
			xs = new Vector();
			rgbs = new Vector();
			kinds = new Vector();
		} else if (name.equals("knot")) {
			xs.addElement(Integer.valueOf(parseInt(attributes.getValue("x"), 10)));
			rgbs.addElement(Integer.valueOf(parseInt(attributes.getValue("rgb"), 16)));
			int kind = lookup(attributes.getValue("blend"), BLENDS, BLEND_VALUES, Gradient.LINEAR)
					| lookup(attributes.getValue("type"), TYPES, TYPE_VALUES, Gradient.RGB);
			kinds.addElement(Integer.valueOf(kind));
		} else if (name.equals("color")) {
			rgbs.addElement(Integer.valueOf(parseInt(attributes.getValue("rgb"), 16)));
		} else if (name.equals("linear-colormap")) {
			colormaps.addElement(new LinearColormap(parseInt(attributes.getValue("rgb1"), 16), parseInt(attributes.getValue("rgb2"), 16)));
		}
	}

	public void endElement(String name) throws SAXException {
		if (name.equals("gradient-colormap")) {
			int n = xs.size();
			int[] x = new int[n];
			int[] rgb = new int[n];
			byte[] types = new byte[n];
			for (int i = 0; i < n; i++) {
				x[i] = ((Integer) xs.elementAt(i)).intValue();
				rgb[i] = ((Integer) rgbs.elementAt(i)).intValue();
				types[i] = (byte) ((Integer) kinds.elementAt(i)).intValue();
			}
			colormaps.addElement(new Gradient(x, rgb, types));
		} else if (name.equals("colormap")) {
			int n = rgbs.size();
			if (n > 0) {
				// Resampled to the 256 entries of an ArrayColormap.
				int[] map = new int[256];
				for (int i = 0; i < 256; i++)
					map[i] = ((Integer) rgbs.elementAt(n == 1 ? 0 : Math.round(i * (n - 1) / 255f))).intValue();
				colormaps.addElement(new ArrayColormap(map));
			}
		}
	}

	/**
	 * Parses a number, hexadecimal ones with or without a leading '#'. Eight hexadecimal digits
	 * give the full ARGB value.
	 */
	private static int parseInt(String s, int radix) throws SAXException {
		try {
			s = s.trim();
			if (s.startsWith("#"))
				s = s.substring(1);
			return (int) Long.parseLong(s, radix);
		} catch (RuntimeException e) {
			throw new SAXException("Bad number: " + s);
		}
	}

	private static int lookup(String value, String[] names, int[] values, int defaultValue) {
		if (value != null)
			for (int i = 0; i < names.length; i++)
				if (names[i].equals(value))
					return values[i];
		return defaultValue;
	}
}
