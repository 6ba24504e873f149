/* Stand-in for the JH Labs support class com.jhlabs.swing.SliderFactory (not served by any registry): written from its callers. */
package com.jhlabs.swing;

import javax.swing.JSlider;

/**
 * Makes the sliders used for common value ranges. Sliders made with labels show ticks and the
 * values at both ends and in the middle; sliders made without them are plain, for tight spaces.
 */
public class SliderFactory {

	private static JSlider createSlider(int min, int max, int value, boolean labels) {
		JSlider slider = new JSlider(JSlider.HORIZONTAL, min, max, value);
		if (labels) {
			slider.setMajorTickSpacing((max - min) / 2);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
		}
		return slider;
	}

	/**
	 * A slider from 0 to 255.
	 */
	public static JSlider create0To255Slider(boolean labels) {
		return createSlider(0, 255, 0, labels);
	}

	/**
	 * A slider from 0 to 100 percent.
	 */
	public static JSlider createPercentageSlider(boolean labels) {
		return createSlider(0, 100, 100, labels);
	}

	public static JSlider createPercentageSlider() {
		return createPercentageSlider(true);
	}

	/**
	 * A slider of whole degrees from 0 to 360.
	 */
	public static JSlider create360AngleSlider() {
		return createSlider(0, 360, 0, false);
	}

	/**
	 * A slider of whole degrees from 0 to 180.
	 */
	public static JSlider create180AngleSlider() {
		return createSlider(0, 180, 0, false);
	}
}
