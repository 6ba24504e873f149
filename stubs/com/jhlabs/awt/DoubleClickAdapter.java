/* Stand-in for the JH Labs support class com.jhlabs.awt.DoubleClickAdapter (not served by any registry): written from its callers. */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Turns a double click on a component into an action event, sourced from that component, for
 * the given listener. It registers itself as a mouse listener of the component.
 */
public class DoubleClickAdapter extends MouseAdapter {

	private ActionListener listener;
	private Component component;

	public DoubleClickAdapter(ActionListener listener, Component component) {
		this.listener = listener;
		this.component = component;
		component.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2)
			listener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "doubleClick"));
	}
}
