/*
 * Base for the property editors in this package: each subclass builds a Swing component in
 * getCustomEditor, keeps it in a field, and maps getValue and setValue onto that component. The
 * base implements the change, item and document listener interfaces, so a subclass registers the
 * editor itself on its component, and each such event becomes a firePropertyChange to whoever
 * listens to the editor. needsLabel, supportsCustomEditor and alwaysRefresh supply defaults that
 * subclasses override, as the check box and graph editors do.
 */
package com.jhlabs.beans;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class AbstractPropertyEditor extends PropertyEditorSupport implements ChangeListener, ItemListener, DocumentListener {
	protected String property;
	protected String name;
	protected String centreProperty;
	protected Component component;
	
	/* these methods just return default values. override them as needed */
	
	public AbstractPropertyEditor(String name, String property) {
		this.name = name;
		this.property = property;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setCentreProperty(String property) {
		centreProperty = property;
	}
	
	public String getCentreProperty() {
		return centreProperty;
	}
	
	public void setProperty(String property) {
		this.property = property;
	}
	
	public String getProperty() {
		return property;
	}
	
	public boolean needsLabel() {
		return true;
	}
	
	public boolean supportsCustomEditor() {
		return true;
	}
	
	public boolean alwaysRefresh() {
		return false;
	}
	
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		// While a slider thumb is being dragged its value is adjusting, so nothing fires until
		// release. Other sources, such as spinners, check boxes and wells, fire on every change.
		if (!( source instanceof JSlider ) || !((JSlider)source).getValueIsAdjusting())
			firePropertyChange();
	}
	
	public void itemStateChanged(ItemEvent e) {
		firePropertyChange();
	}
	
	// DocumentListener interface
	public void	insertUpdate(DocumentEvent e) {
		firePropertyChange();
	}

	public void	removeUpdate(DocumentEvent e) {
		firePropertyChange();
	}

	public void	changedUpdate(DocumentEvent e) {
        	firePropertyChange();
    }
}
