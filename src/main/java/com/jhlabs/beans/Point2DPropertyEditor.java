/*
 * Point editor built from two spinners, x and y, each limited to 0 to 1 with step 0.1 and starting
 * at 0.5, laid out in a panel with a label before each. The value is a Point2D.Float assembled
 * from both spinners, and a change in either spinner fires a property change.
 */
package com.jhlabs.beans;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.Component;
import java.awt.geom.Point2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class Point2DPropertyEditor extends AbstractPropertyEditor {
	/**
	 * Holds the two spinners so that getValue and setValue can reach them after getCustomEditor
	 * fills these fields.
	 */
	static class Point2DComponent extends JPanel {
		public JSpinner x;
		public JSpinner y;
	}
			
	private Point2DComponent editor;

	public Point2DPropertyEditor( String name, String property ) {
		super( name, property );
	}
	
	public Component getCustomEditor() {
		editor = new Point2DComponent();
		
		// Both models share these Float instances, which are immutable, so neither spinner can
		// alter the other's bounds.
		Float v = new Float(0.5f);
		Float min = new Float(0.0f);
		Float max = new Float(1.0f);
		Float step = new Float(0.1f);

		editor.add(new JLabel(Messages.getString("Point2DPropertyEditor_X"))); //$NON-NLS-1$
		editor.x = new JSpinner( new SpinnerNumberModel( v, min, max, step ) );
		((JSpinner.DefaultEditor)editor.x.getEditor()).getTextField().setColumns(4);
		editor.add(editor.x);
		editor.x.addChangeListener( this );

		editor.add(new JLabel(Messages.getString("Point2DPropertyEditor_Y"))); //$NON-NLS-1$
		editor.y = new JSpinner( new SpinnerNumberModel( v, min, max, step ) );
		((JSpinner.DefaultEditor)editor.y.getEditor()).getTextField().setColumns(4);
		editor.add(editor.y);
		editor.y.addChangeListener( this );

		return editor;
	}

	public Object getValue() {
		return new Point2D.Float( 
			((SpinnerNumberModel)editor.x.getModel()).getNumber().floatValue(),
			((SpinnerNumberModel)editor.y.getModel()).getNumber().floatValue()  
		);
	}

	public void setValue( Object obj ) {
		// Only a Point2D.Float is accepted. Any other Point2D type fails the cast with a
		// ClassCastException.
		Point2D.Float p = (Point2D.Float)obj;
		editor.x.setValue(new Float( p.x ));
		editor.y.setValue(new Float( p.y ));
	}
}
