/*
 * Swing panel that edits a GradientTool: a colormap check box, combo boxes for shape and
 * interpolation, and a repeat check box. setObject copies the tool's settings into the controls
 * and only then attaches the tool. From then on the listeners write each control change back to
 * it, with the list index of each combo box used directly as the tool's value.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.image.FilterCustomizer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GradientToolCustomizer extends FilterCustomizer implements ChangeListener, ActionListener {

	/**
	 * Shows an icon beside each shape name; the icon order must match the shape list order, which
	 * is also the GradientTool type value.
	 */
	class ShapeRenderer extends DefaultListCellRenderer {

		String[] iconNames = { "gradient_linear.png", "gradient_bilinear.png", "gradient_radial.png", "gradient_conical.png", "gradient_fan.png",
				"gradient_square.png" };
		ImageIcon[] icons;

		public ShapeRenderer() {
			setOpaque(true);
			icons = new ImageIcon[iconNames.length];
			for (int i = 0; i < iconNames.length; ++i) {
				icons[i] = new ImageIcon(getClass().getResource(iconNames[i]));
			}
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Passing null stops the superclass from setting the text and icon from the value;
			// both are set below.
			super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
			// Index -1 is the closed combo box's display area, which shows the selected shape's
			// icon.
			if (index == -1) {
				index = shapeGroup.getSelectedIndex();
			}
			// Indexes outside the icon table get no icon.
			if (index >= 0 && index < icons.length) {
				this.setIcon(icons[index]);
			}
			this.setText(value.toString());
			return this;
		}
	}

	private GradientTool tool;

	private JCheckBox useColormap;
	private JComboBox shapeGroup;
	private JComboBox interpolationGroup;
	private JCheckBox repeatCheck;

	public GradientToolCustomizer() {
		setLayout(new SuperGridLayout(1, 0));

		add(useColormap = new JCheckBox(Messages.getString("GradientToolCustomizer_Use_Colormap"))); //$NON-NLS-1$
		useColormap.addChangeListener(this);

		// The position of each name is the type index sent to the tool.
		shapeGroup = new JComboBox(new String[] { Messages.getString("GradientToolCustomizer_Linear"), //$NON-NLS-1$
				Messages.getString("GradientToolCustomizer_Bilinear"), //$NON-NLS-1$
				Messages.getString("GradientToolCustomizer_Radial"), //$NON-NLS-1$
				Messages.getString("GradientToolCustomizer_Clock"), //$NON-NLS-1$
				Messages.getString("GradientToolCustomizer_Fan"), //$NON-NLS-1$
				Messages.getString("GradientToolCustomizer_Square") }); //$NON-NLS-1$
		shapeGroup.setRenderer(new ShapeRenderer());
		shapeGroup.addActionListener(this);
		add(shapeGroup);

		// The position of each name is the interpolation index sent to the tool.
		interpolationGroup = new JComboBox(new String[] { Messages.getString("GradientToolCustomizer_Linear"), //$NON-NLS-1$
				Messages.getString("GradientToolCustomizer_Circle_up"), Messages.getString("GradientToolCustomizer_Circle_down") }); //$NON-NLS-1$ //$NON-NLS-2$
		interpolationGroup.addActionListener(this);
		add(interpolationGroup);

		add(repeatCheck = new JCheckBox(Messages.getString("GradientToolCustomizer_Repeat"))); //$NON-NLS-1$
		repeatCheck.addChangeListener(this);
	}

	public void setObject(Object object) {
		GradientTool t = (GradientTool) object;
		// The tool is detached while the controls are set, because setting them fires change and
		// action events; without this those events would write into the previously attached tool
		// or back into this one.
		tool = null;
		useColormap.setSelected(t.getUseColormap());
		shapeGroup.setSelectedIndex(t.getType());
		interpolationGroup.setSelectedIndex(t.getInterpolation());
		repeatCheck.setSelected(t.getRepeat());
		tool = t;
	}

	/**
	 * Check box changes arrive here and combo box selections in actionPerformed; both do nothing
	 * until a tool is attached.
	 */
	public void stateChanged(ChangeEvent e) {
		if (tool != null) {
			Object src = e.getSource();
			if (src == useColormap)
				tool.setUseColormap(useColormap.isSelected());
			else if (src == repeatCheck)
				tool.setRepeat(repeatCheck.isSelected());
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (tool != null) {
			Object src = e.getSource();
			if (src == shapeGroup)
				tool.setType(shapeGroup.getSelectedIndex());
			else if (src == interpolationGroup)
				tool.setInterpolation(interpolationGroup.getSelectedIndex());
		}
	}

}
