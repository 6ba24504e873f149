/*
 * Panel for choosing a font family, a size, and bold or italic style. Each control change rebuilds
 * the font from the current family, size and style fields and sends an ActionEvent to every
 * registered listener. setObject loads a font into those fields and controls, and getObject
 * returns the last font set or built.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FontChooser extends JPanel implements ItemListener {
	/**
	 * Sizes offered in the list; the size box is editable, so other values can be typed.
	 */
	private int[] sizeValues = { 8, 9, 10, 12, 14, 18, 24, 36, 48, 56, 72, 96,
			128, 192, 255 };
	private JComboBox families, sizes;
	private JCheckBox bold, italic;
	private Vector listeners = null;
	private String family;
	private int size, style;
	private Font sampleFont;

	public FontChooser() {
		add(new Label(Messages.getString("FontChooser_label_Font"), Label.RIGHT));
		add(families = new JComboBox());
		add(sizes = new JComboBox());
		sizes.setEditable(true);

		// Falls back to the Toolkit font list if the graphics environment call throws or returns
		// null.
		String[] fontFamilies = null;
		try {
			fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getAvailableFontFamilyNames();
		} catch (Throwable t) {
		}
		if (fontFamilies == null)
			fontFamilies = getToolkit().getFontList();

		for (int i = 0; i < fontFamilies.length; i++)
			families.addItem(fontFamilies[i]);

		for (int i = 0; i < sizeValues.length; i++) {
			sizes.addItem(Integer.toString(sizeValues[i]));
		}

		add(bold = new JCheckBox(Messages.getString("FontChooser_checkBox_Bold"))); //$NON-NLS-1$
		add(italic = new JCheckBox(Messages.getString("FontChooser_checkBox_Italic"))); //$NON-NLS-1$

		// Defaults used until setObject, with plain style: toggling bold first gives bold Courier
		// at 48.
		family = "Courier";
		size = 48;

		families.addItemListener(this);
		sizes.addItemListener(this);
		bold.addItemListener(this);
		italic.addItemListener(this);
	}

	public void setObject(Font f) {
		sampleFont = f;
		if (sampleFont != null) {
			// The fields are set before the controls, because changing a control fires
			// itemStateChanged, which rebuilds the font from these fields and notifies listeners.
			family = sampleFont.getFamily();
			size = sampleFont.getSize();
			style = sampleFont.getStyle();

			families.setSelectedItem(family);
			sizes.setSelectedItem(Integer.toString(size));
			bold.setSelected((style & Font.BOLD) != 0);
			italic.setSelected((style & Font.ITALIC) != 0);
		}
	}

	public Font getObject() {
		return sampleFont;
	}

	public void fontChanged() {
		sampleFont = new Font(family, style, size);
		notifyListeners();
	}

	/**
	 * Reacts to both selection and deselection events, so one combo change can rebuild the font
	 * and notify listeners twice.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == families) {
			family = (String) families.getSelectedItem();
			fontChanged();
		} else if (source == sizes) {
			try {
				// Text that is not a whole number is ignored, and the previous size stays.
				size = Integer.parseInt((String) sizes.getSelectedItem());
				fontChanged();
			} catch (NumberFormatException ex) {
			}
		} else if (source == bold) {
			if (bold.isSelected())
				style = style | Font.BOLD;
			else
				style = style & ~Font.BOLD;
			fontChanged();
		} else if (source == italic) {
			if (italic.isSelected())
				style = style | Font.ITALIC;
			else
				style = style & ~Font.ITALIC;
			fontChanged();
		}
	}

	public void addActionListener(ActionListener listener) {
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(listener);
	}

	public void removeActionListener(ActionListener listener) {
		if (listeners != null)
			listeners.removeElement(listener);
	}

	public void notifyListeners() {
		if (listeners != null) {
			Enumeration elements = listeners.elements();
			while (elements.hasMoreElements()) {
				ActionListener listener = (ActionListener) elements.nextElement();
				// Each listener gets its own event with a null command; a listener added twice is
				// called twice.
				listener.actionPerformed(new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED, null));
			}
		}
	}
}
