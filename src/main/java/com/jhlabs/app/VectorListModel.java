package com.jhlabs.app;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A list model that works directly on a given Vector, so the owner of the Vector and any list
 * showing the model see the same elements. Changes made through the model notify the list's
 * listeners; changes made to the Vector directly do not.
 */
public class VectorListModel extends AbstractListModel
{
	private Vector delegate;

	public VectorListModel( Vector delegate )
	{
		this.delegate = delegate;
	}

	/**
	 * Switches to another Vector. Listeners are told that the whole list changed.
	 */
	public void setDelegate( Vector delegate )
	{
		// Read before the switch, since the removal event must cover the old Vector's indices.
		int oldSize = this.delegate.size();
		this.delegate = delegate;
		// An empty Vector fires nothing, since 0..-1 is no interval.
		if ( oldSize > 0 )
			fireIntervalRemoved( this, 0, oldSize - 1 );
		if ( delegate.size() > 0 )
			fireIntervalAdded( this, 0, delegate.size() - 1 );
	}

	public int getSize()
	{
		return delegate.size();
	}

	public Object getElementAt( int index )
	{
		return delegate.elementAt( index );
	}

	public int size()
	{
		return delegate.size();
	}

	public Object elementAt( int index )
	{
		return delegate.elementAt( index );
	}

	public Enumeration elements()
	{
		return delegate.elements();
	}

	public int indexOf( Object element )
	{
		return delegate.indexOf( element );
	}

	public void addElement( Object element )
	{
		// Taken before adding, so it is the new element's index.
		int index = delegate.size();
		delegate.addElement( element );
		fireIntervalAdded( this, index, index );
	}

	public void insertElementAt( Object element, int index )
	{
		// An index past the end throws before any event is fired.
		delegate.insertElementAt( element, index );
		fireIntervalAdded( this, index, index );
	}

	public boolean removeElement( Object element )
	{
		// Only the first equal element is removed.
		int index = delegate.indexOf( element );
		if ( index < 0 )
			return false;
		removeElementAt( index );
		return true;
	}

	public void removeElementAt( int index )
	{
		delegate.removeElementAt( index );
		fireIntervalRemoved( this, index, index );
	}

	public void removeAllElements()
	{
		// Read before clearing, since the event must cover the removed indices.
		int size = delegate.size();
		delegate.removeAllElements();
		if ( size > 0 )
			fireIntervalRemoved( this, 0, size - 1 );
	}
}
