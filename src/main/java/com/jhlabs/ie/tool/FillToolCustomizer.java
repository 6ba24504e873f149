/*
 * Edits a FillTool's tolerance with a slider and shows the value in a three-digit label. setObject
 * moves the slider to the tool's tolerance, and every slider change, including one during a drag,
 * is written to both the tool and the label.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.image.FilterCustomizer;
import com.jhlabs.swing.SliderFactory;

import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FillToolCustomizer extends FilterCustomizer
									implements ChangeListener {

	private FillTool tool;
	private JSlider tolerance;
	private JLabel toleranceLabel;
	private DecimalFormat format = new DecimalFormat("###");

	public FillToolCustomizer() {
		setLayout(new SuperGridLayout(SwingConstants.VERTICAL, 0));
		add(new JLabel(Messages.getString("FillToolCustomizer_Tolerance"))); //$NON-NLS-1$
		tolerance = SliderFactory.create0To255Slider(false);
		add(tolerance);
		tolerance.addChangeListener(this);
		add(toleranceLabel = new JLabel("000")); //$NON-NLS-1$
		// With at least three integer digits, a tolerance of 7 shows as 007.
		format.setMinimumIntegerDigits(3);
	}

	public void setObject(Object obj) {
		tool = (FillTool) obj;
		tolerance.setValue(tool.getTolerance());
	}

	public void stateChanged(ChangeEvent e) {
		if (tool != null) {
			int t = tolerance.getValue();
			tool.setTolerance(t);
			toleranceLabel.setText(format.format(t));
		}
	}
}
