/* Stand-in for the JH Labs support class com.jhlabs.image.PreviewFilterCustomizer (not served by any registry): written from its callers. */
package com.jhlabs.image;

import com.jhlabs.beans.PropertySheet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a filter with a property sheet. Every change made in the sheet is announced as a "filter"
 * property change. When made to preview as an image, the panel also shows the preview image run
 * through the filter beside the sheet, redone on every change.
 */
public class PreviewFilterCustomizer extends FilterCustomizer implements ChangeListener {

	private static final Dimension PREVIEW_SIZE = new Dimension(128, 128);

	private PropertySheet propertySheet;
	private boolean previewWholeImage = false;
	private JLabel preview;
	private BufferedImage previewImage;
	private Object filter;

	public PreviewFilterCustomizer(PropertySheet propertySheet, boolean previewAsImage) {
		this.propertySheet = propertySheet;
		setLayout(new BorderLayout());
		add(propertySheet, BorderLayout.CENTER);
		if (previewAsImage) {
			preview = new JLabel();
			preview.setHorizontalAlignment(JLabel.CENTER);
			preview.setPreferredSize(PREVIEW_SIZE);
			add(preview, BorderLayout.EAST);
		}
		propertySheet.addChangeListener(this);
	}

	public PropertySheet getPropertySheet() {
		return propertySheet;
	}

	public void setObject(Object filter) {
		this.filter = filter;
		propertySheet.setObject(filter);
		updatePreview();
	}

	/**
	 * Returns true when the preview shows the whole image rather than a part of at most
	 * getPreviewSize().
	 */
	public boolean previewWholeImage() {
		return previewWholeImage;
	}

	public Dimension getPreviewSize() {
		return PREVIEW_SIZE;
	}

	public void setPreviewImage(BufferedImage previewImage) {
		this.previewImage = previewImage;
		updatePreview();
	}

	public void stateChanged(ChangeEvent e) {
		updatePreview();
		firePropertyChange("filter", null, filter);
	}

	private void updatePreview() {
		if (preview != null && previewImage != null && filter instanceof BufferedImageOp)
			preview.setIcon(new ImageIcon(((BufferedImageOp) filter).filter(previewImage, null)));
	}
}
