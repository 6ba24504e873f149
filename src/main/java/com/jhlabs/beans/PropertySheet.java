package com.jhlabs.beans;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A panel of property editors, one row each, that edit the bean properties of one object. The
 * editors are described by an XML sheet read with loadXML:
 * <pre>
 * &lt;propertysheet&gt;
 *   &lt;property name="Radius" property="radius" type="radius" min="0" max="100" default="5"/&gt;
 *   &lt;property name="Angle" property="angle" type="angle" min="0" max="360" centre="centre"/&gt;
 *   &lt;property name="Mode" property="mode" type="choice" default="0"&gt;
 *     &lt;choice name="Normal"/&gt;
 *     &lt;choice name="Add"/&gt;
 *   &lt;/property&gt;
 * &lt;/propertysheet&gt;
 * </pre>
 * name is the label shown, property the bean property edited. type is one of float, floattext,
 * int, inttext, intspinner, angle (degrees in the sheet, radians in the bean), radius,
 * percentage, boolean, choice, color, colormap, image, point2d and graph. min, max and default
 * are numbers (a color default may be written 0xaarrggbb); a boolean default is true or false.
 * centre names a Point2D property that on-canvas handles are placed around.
 * <p>
 * setObject shows the object's values. An edit in an editor is written to the object through
 * its setter, and then the change listeners are told, with this sheet as the event source.
 */
public class PropertySheet extends JPanel implements PropertyChangeListener {

	/**
	 * Also used by the editors' own controls, so labels and sliders match.
	 */
	public static final Font SMALL_FONT = new Font( "dialog", Font.PLAIN, 9 );

	/**
	 * In sheet order; each editor also has this sheet as its property change listener.
	 */
	private Vector editors = new Vector();
	private Vector listeners = new Vector();
	private Object object;
	/**
	 * Set while values are being put into the editors, so the events that causes are not written
	 * back to the object.
	 */
	private boolean updating;
	private int rows;

	public PropertySheet() {
		setLayout( new GridBagLayout() );
	}

	/**
	 * Reads an XML sheet and adds an editor for each property element in it. A sheet that cannot
	 * be read is reported and leaves the sheet as it was.
	 */
	public void loadXML( InputStream stream ) {
		try {
			// An unknown type or a bad number throws out of the loop; editors for the properties
			// before it have already been added and stay.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( stream );
			// Finds property elements at any depth, in document order.
			NodeList nodes = document.getDocumentElement().getElementsByTagName( "property" );
			for ( int i = 0; i < nodes.getLength(); i++ )
				addPropertyEditor( makeEditor( (Element)nodes.item( i ) ) );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		// Shows the current object's values in the new editors too, instead of their defaults.
		if ( object != null )
			setObject( object );
	}

	private AbstractPropertyEditor makeEditor( Element e ) {
		// A missing attribute reads as an empty string, so a property without a type ends in the
		// unknown type exception.
		String type = e.getAttribute( "type" );
		String name = e.getAttribute( "name" );
		String property = e.getAttribute( "property" );
		AbstractPropertyEditor editor;

		// Missing limits default to 0..1 for float and floattext, 0..360 for angle, and 0..100 for
		// radius and the int types; a boolean default is true only for the exact text "true".
		if ( type.equals( "float" ) )
			editor = new FloatPropertyEditor( name, property, getFloat( e, "min", 0 ), getFloat( e, "max", 1 ), getFloat( e, "default", 0 ) );
		else if ( type.equals( "floattext" ) )
			editor = new FloatTextProperty( name, property, getFloat( e, "min", 0 ), getFloat( e, "max", 1 ), getFloat( e, "default", 0 ) );
		else if ( type.equals( "angle" ) )
			editor = new AnglePropertyEditor( name, property, getFloat( e, "min", 0 ), getFloat( e, "max", 360 ), getFloat( e, "default", 0 ) );
		else if ( type.equals( "radius" ) )
			editor = new RadiusPropertyEditor( name, property, getFloat( e, "min", 0 ), getFloat( e, "max", 100 ), getFloat( e, "default", 0 ) );
		else if ( type.equals( "percentage" ) )
			editor = new PercentageProperty( name, property, getFloat( e, "default", 0 ) );
		else if ( type.equals( "int" ) )
			editor = new IntProperty( name, property, getInt( e, "min", 0 ), getInt( e, "max", 100 ), getInt( e, "default", 0 ) );
		else if ( type.equals( "inttext" ) )
			editor = new IntTextProperty( name, property, getInt( e, "min", 0 ), getInt( e, "max", 100 ), getInt( e, "default", 0 ) );
		else if ( type.equals( "intspinner" ) )
			editor = new IntSpinnerProperty( name, property, getInt( e, "min", 0 ), getInt( e, "max", 100 ), getInt( e, "default", 0 ) );
		else if ( type.equals( "boolean" ) )
			editor = new BooleanProperty( name, property, "true".equals( e.getAttribute( "default" ) ) );
		else if ( type.equals( "choice" ) )
			editor = new ChoiceProperty( name, property, getChoices( e ), getInt( e, "default", 0 ) );
		else if ( type.equals( "color" ) )
			editor = new ColorProperty( name, property, getInt( e, "default", 0xff000000 ) );
		else if ( type.equals( "colormap" ) )
			editor = new ColormapProperty( name, property );
		else if ( type.equals( "image" ) )
			editor = new ImageProperty( name, property );
		else if ( type.equals( "point2d" ) )
			editor = new Point2DPropertyEditor( name, property );
		else if ( type.equals( "graph" ) )
			editor = new GraphPropertyEditor( name, property );
		else
			throw new IllegalArgumentException( "Unknown property type: " + type );

		// An empty centre attribute still counts as present and is passed on as it is.
		if ( e.hasAttribute( "centre" ) )
			editor.setCentreProperty( e.getAttribute( "centre" ) );
		return editor;
	}

	private static float getFloat( Element e, String name, float def ) {
		if ( !e.hasAttribute( name ) )
			return def;
		return Float.parseFloat( e.getAttribute( name ) );
	}

	/**
	 * Long.decode reads a leading 0 as octal, so "010" gives 8; intValue keeps the low 32 bits, so
	 * 4278190080 becomes -16777216.
	 */
	private static int getInt( Element e, String name, int def ) {
		if ( !e.hasAttribute( name ) )
			return def;
		// Long.decode also reads hex, so 0xff000000 fits an int.
		return Long.decode( e.getAttribute( name ) ).intValue();
	}

	/**
	 * Only direct choice children count, in order, so a choice default is an index into this list.
	 */
	private static String[] getChoices( Element e ) {
		Vector choices = new Vector();
		NodeList nodes = e.getChildNodes();
		for ( int i = 0; i < nodes.getLength(); i++ ) {
			Node node = nodes.item( i );
			if ( node instanceof Element && node.getNodeName().equals( "choice" ) )
				choices.add( ((Element)node).getAttribute( "name" ) );
		}
		return (String[])choices.toArray( new String[choices.size()] );
	}

	/**
	 * Adds a row for the editor: a label and its control, or the control alone for editors that
	 * show their own name.
	 */
	private void addPropertyEditor( AbstractPropertyEditor editor ) {
		Component c = editor.getCustomEditor();
		GridBagConstraints gc = new GridBagConstraints();
		// Post-increment: this editor takes the current row.
		gc.gridy = rows++;
		gc.insets = new Insets( 2, 4, 2, 4 );
		if ( editor.needsLabel() ) {
			JLabel label = new JLabel( editor.getName(), SwingConstants.RIGHT );
			label.setFont( SMALL_FONT );
			gc.gridx = 0;
			gc.anchor = GridBagConstraints.EAST;
			add( label, gc );
			// add has copied the constraints, so the changes below leave the label's cell alone.
			gc.gridx = 1;
		} else {
			gc.gridx = 0;
			gc.gridwidth = 2;
		}
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// Only the control gets weight, so spare width goes to it and labels keep their preferred
		// width.
		gc.weightx = 1;
		add( c, gc );
		editors.add( editor );
		editor.addPropertyChangeListener( this );
	}

	/**
	 * The editors, in the order of the sheet.
	 */
	public Iterator getPropertyEditors() {
		return editors.iterator();
	}

	/**
	 * Shows the object's property values in the editors. Later edits change this object.
	 */
	public void setObject( Object object ) {
		this.object = object;
		Iterator it = editors.iterator();
		while ( it.hasNext() )
			showValue( (AbstractPropertyEditor)it.next() );
	}

	/**
	 * Properties the object does not have, or cannot read, leave their editor as it is.
	 */
	private void showValue( AbstractPropertyEditor editor ) {
		try {
			PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor( object, editor.getProperty() );
			if ( descriptor != null && descriptor.getReadMethod() != null ) {
				Object value = descriptor.getReadMethod().invoke( object, new Object[0] );
				// finally clears the flag even if setValue throws; otherwise every later edit
				// would be ignored.
				updating = true;
				try {
					editor.setValue( value );
				}
				finally {
					updating = false;
				}
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * An editor changed: its value is written to the object, editors that always refresh show
	 * the object again, and the change listeners are told.
	 */
	public void propertyChange( PropertyChangeEvent evt ) {
		// Also stops the showValue calls below from writing refreshed values back and recursing.
		if ( updating || object == null )
			return;
		AbstractPropertyEditor editor = (AbstractPropertyEditor)evt.getSource();
		try {
			PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor( object, editor.getProperty() );
			if ( descriptor != null ) {
				Method mutator = descriptor.getWriteMethod();
				if ( mutator != null )
					mutator.invoke( object, new Object[] { editor.getValue() } );
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		// Runs even when the write failed, so refreshed editors show what the object really holds.
		Iterator it = editors.iterator();
		while ( it.hasNext() ) {
			AbstractPropertyEditor e = (AbstractPropertyEditor)it.next();
			if ( e.alwaysRefresh() )
				showValue( e );
		}
		fireStateChanged();
	}

	public void addChangeListener( ChangeListener listener ) {
		// No duplicate check: a listener added twice is told twice.
		listeners.add( listener );
	}

	protected void fireStateChanged() {
		ChangeEvent event = new ChangeEvent( this );
		Iterator it = listeners.iterator();
		while ( it.hasNext() )
			((ChangeListener)it.next()).stateChanged( event );
	}
}
