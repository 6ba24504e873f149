/*
 * Base for tools that edit the composition shown in the tool's view. getRectangle turns the drag's
 * start and current points into a rectangle in the view's other coordinate space.
 * DrawingToolCustomizer is a spinner for line width, 0 to 100 in steps of 1, that reads and writes
 * the painting context's line width.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.image.FilterCustomizer;
import com.jhlabs.image.PaintingContext;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImageTool extends Tool {
	
	/**
	 * Orders the ends before converting, so the size is never negative whichever way the drag
	 * went: start (50,40) and current (10,60) use 10 and 50 on x and 40 and 60 on y, each passed
	 * through view.XTox or view.YToy.
	 */
	public Rectangle getRectangle() {
		int x1 = view.XTox(Math.min(startX, currX));
		int y1 = view.YToy(Math.min(startY, currY));
		int x2 = view.XTox(Math.max(startX, currX));
		int y2 = view.YToy(Math.max(startY, currY));
		return new Rectangle(x1, y1, x2-x1, y2-y1);
	}
	
	/**
	 * Returns null when there is no view or the view has no document.
	 */
	public Composition getComposition() {
		if (view != null) {
			CompositionDocument document = view.getDocument();
			if (document != null) {
				return document.getComposition();
			}
		}
		return null;
	}

	public PaintingContext getPaintingContext() {
		return PaintingContext.getInstance();
	}

	public class DrawingToolCustomizer extends FilterCustomizer implements ChangeListener {

		private ImageTool tool;
		private JSpinner lineWidth;

		public DrawingToolCustomizer() {
			setLayout(new SuperGridLayout(1, 0));

			add(new JLabel(Messages.getString("ImageTool_Line_Width"), SwingConstants.RIGHT)); //$NON-NLS-1$
			
			Float initValue = new Float(1);
			Float minimum = new Float(0);
			Float maximum = new Float(100);
			Float stepSize = new Float(1);

			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(initValue, minimum, maximum, stepSize);
			lineWidth = new JSpinner(spinnerModel);
			lineWidth.addChangeListener(this);
			add(lineWidth);
		}

		/**
		 * The object must be an ImageTool or a ClassCastException is thrown; setting the spinner
		 * can fire stateChanged, which writes the same width back.
		 */
		public void setObject(Object o) {
			tool = (ImageTool) o;
			lineWidth.setValue(new Float(ImageTool.this.getPaintingContext().getLineWidth()));
		}

		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			// Changes arriving before setObject has set a tool are ignored.
			if (tool != null && source == lineWidth) {
				SpinnerNumberModel spinnerModel = (SpinnerNumberModel)lineWidth.getModel();
				float value = spinnerModel.getNumber().floatValue();
				
				ImageTool.this.getPaintingContext().setLineWidth(value);
			}
		}

	}

}
