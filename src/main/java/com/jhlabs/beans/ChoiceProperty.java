/*
 * Choice editor that shows the tag strings in a combo box. The value exchanged is the selected
 * index as an Integer, not the string. setTags only takes effect the next time getCustomEditor
 * builds the combo box.
 */
package com.jhlabs.beans;

import java.awt.Component;

import javax.swing.JComboBox;

class ChoiceProperty extends AbstractPropertyEditor {
	private JComboBox choice;
	private String[] choices;
	private int def;

	public ChoiceProperty( String name, String property, String[] choices, int def ) {
		super( name, property );
		this.choices = choices;
		this.def = def;
	}

	public void setDefaultValue( int value ) {
		def = value;
	}

	public int getDefaultValue() {
		return def;
	}

	public void setTags( String[] tags ) {
		choices = tags;
	}

	public String[] getTags() {
		return choices;
	}

	public Component getCustomEditor() {
		choice = new JComboBox(choices);
		choice.addItemListener( this );
		return choice;
	}

	public Object getValue() {
		// This is -1 when nothing is selected.
		return new Integer( choice.getSelectedIndex() );
	}

	public void setValue( Object obj ) {
		// JComboBox rejects an index below -1 or past the last tag with IllegalArgumentException.
		choice.setSelectedIndex( ((Integer)obj).intValue() );
	}
}
