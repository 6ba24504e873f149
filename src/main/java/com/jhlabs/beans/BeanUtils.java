/*
 * Sets a named property on an object by reflection, converting string input to the target type
 * first. setProperty prefers the bean write method found through introspection, and falls back to
 * a field declared on the object's class when no descriptor matches the name.
 */
package com.jhlabs.beans;

import com.privavik.eclipse.imageeditor.Messages;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

public class BeanUtils {
	
	public static void setProperty( Object bean, String name, Object value ) throws IntrospectionException, IllegalAccessException, NoSuchFieldException, MalformedURLException {
		PropertyDescriptor descriptor = getPropertyDescriptor( bean, name );
		
		if ( descriptor != null ) {
			Method mutator = descriptor.getWriteMethod();
			
			if ( mutator != null ) {
				Class[] args = mutator.getParameterTypes();
				
				// Conversion or invocation failures are printed with the name, value and expected
				// type and are not rethrown, so the caller sees no error.
				try {
					value = coerce( value, args[0] );
					mutator.invoke( bean, new Object[] { value } );
				}
				catch (Exception e) {
					System.out.println( MessageFormat.format( Messages.getString("BeanUtils_Cannot_set_property"), name, value, args[0] ) ); //$NON-NLS-1$
					e.printStackTrace();
				}
			}
			else
				System.out.println( MessageFormat.format( Messages.getString("BeanUtils_Unknown_property"), name ) ); //$NON-NLS-1$
		}
		else {
			// getDeclaredField looks only at the object's own class, not its superclasses. A
			// missing field throws NoSuchFieldException to the caller.
			Field field = bean.getClass().getDeclaredField( name );
			field.set( bean, coerce( value, field.getType() ) );
		}
	}
	
	public static PropertyDescriptor getPropertyDescriptor( Object bean, String name ) throws IntrospectionException, IllegalAccessException {
		return getPropertyDescriptor( bean.getClass(), name );
	}
	
	public static PropertyDescriptor getPropertyDescriptor( Class clazz, String name ) throws IntrospectionException, IllegalAccessException {
		BeanInfo bi = Introspector.getBeanInfo( clazz );
		PropertyDescriptor[] pds = bi.getPropertyDescriptors();
		
		// Linear match on the exact property name. It returns null when none matches, which sends
		// setProperty down the field path.
		for ( int i=0; i<pds.length; i++ ) {
			PropertyDescriptor descriptor = pds[i];
			if ( name.equals( descriptor.getName() ) )
				return descriptor;
		}
		
		return null;
	}
	
	protected static Object coerce(Object v, Class c) throws MalformedURLException {
		// Only strings are converted, and only for the float, double, int, boolean and URL
		// targets. For example, "1.5" for float.class gives Float 1.5, while a wrapper type such
		// as Float.class gets the string back unchanged. Bad numbers throw NumberFormatException,
		// and the boolean case yields true only for "true", ignoring case.
		if ( v instanceof String ) {
			String s = (String)v;
			
			if(c == float.class) 
				return new Float(s);
			else if (c == double.class) 
				return new Double(s);
			else if (c == int.class) 
				return new Integer(s);
			else if (c == boolean.class) 
				return new Boolean(s);
			else {
				if(c == URL.class ) 
					return new URL(s); 
			}
		}
			
		return v;
	} 
}
