/*
 * Boolean editor backed by a check box that carries the editor's name as its own text, which is
 * why needsLabel returns false. The value exchanged is the selection as a Boolean, and it can be
 * read only after getCustomEditor has created the check box.
 */
package com.jhlabs.beans;

import java.awt.Component;

import javax.swing.JCheckBox;

class BooleanProperty extends AbstractPropertyEditor {
	protected JCheckBox check;
	private boolean def;

	public BooleanProperty( String name, String property, boolean def ) {
		super( name, property );
		this.def = def;
	}

	void setDefaultValue( boolean value ) {
		def = value;
	}

	boolean getDefaultValue() {
		return def;
	}

	public boolean needsLabel() {
		return false;
	}

	public Component getCustomEditor() {
		check = new JCheckBox( getName() );
		check.addChangeListener( this );
		return check;
	}

	public Object getValue() {
		return new Boolean( check.isSelected() );
	}

	public void setValue( Object obj ) {
		check.setSelected( ((Boolean)obj).booleanValue() );
	}
}
