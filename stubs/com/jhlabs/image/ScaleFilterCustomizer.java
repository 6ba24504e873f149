/* Stand-in for the JH Labs support class com.jhlabs.image.ScaleFilterCustomizer (not served by any registry): written from its callers. */
package com.jhlabs.image;

import java.awt.GridLayout;
import java.awt.image.BufferedImageOp;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Asks for the new size of an image. With the proportions kept, changing one side changes the
 * other to keep the original aspect ratio. getFilter gives the op that scales to the new size.
 */
public class ScaleFilterCustomizer extends FilterCustomizer implements ChangeListener {

	private int width, height;
	private JSpinner widthSpinner, heightSpinner;
	private JCheckBox keepProportions;
	private boolean updating = false;

	public ScaleFilterCustomizer(int width, int height) {
		this.width = width;
		this.height = height;
		setLayout(new GridLayout(3, 2, 5, 5));
		add(new JLabel("Width:", SwingConstants.RIGHT));
		add(widthSpinner = new JSpinner(new SpinnerNumberModel(width, 1, 100000, 1)));
		add(new JLabel("Height:", SwingConstants.RIGHT));
		add(heightSpinner = new JSpinner(new SpinnerNumberModel(height, 1, 100000, 1)));
		add(new JLabel());
		add(keepProportions = new JCheckBox("Keep proportions", true));
		widthSpinner.addChangeListener(this);
		heightSpinner.addChangeListener(this);
	}

	public void setObject(Object object) {
	}

	public void stateChanged(ChangeEvent e) {
		if (updating || !keepProportions.isSelected())
			return;
		updating = true;
		if (e.getSource() == widthSpinner)
			heightSpinner.setValue(Integer.valueOf(Math.max(1, Math.round((float) getNewWidth() * height / width))));
		else
			widthSpinner.setValue(Integer.valueOf(Math.max(1, Math.round((float) getNewHeight() * width / height))));
		updating = false;
	}

	public int getNewWidth() {
		return ((Number) widthSpinner.getValue()).intValue();
	}

	public int getNewHeight() {
		return ((Number) heightSpinner.getValue()).intValue();
	}

	public BufferedImageOp getFilter() {
		return new ScaleFilter(getNewWidth(), getNewHeight());
	}
}
