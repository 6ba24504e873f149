/* Stand-in for the JH Labs support class com.jhlabs.image.ColorWell (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A patch showing a colour. Clicking it opens a colour chooser; choosing a colour there changes
 * the well's colour and notifies the change listeners.
 */
public class ColorWell extends JComponent {

	private int rgb = 0xff000000;
	private EventListenerList listeners = new EventListenerList();

	public ColorWell() {
		setBorder(BorderFactory.createLoweredBevelBorder());
		setPreferredSize(new Dimension(40, 20));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (isEnabled()) {
					Color color = JColorChooser.showDialog(ColorWell.this, null, new Color(rgb, true));
					if (color != null) {
						setRGB(color.getRGB());
						fireStateChanged();
					}
				}
			}
		});
	}

	public void setRGB(int rgb) {
		this.rgb = rgb;
		repaint();
	}

	public int getRGB() {
		return rgb;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	protected void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		ChangeListener[] l = listeners.getListeners(ChangeListener.class);
		for (int i = 0; i < l.length; i++)
			l[i].stateChanged(event);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
