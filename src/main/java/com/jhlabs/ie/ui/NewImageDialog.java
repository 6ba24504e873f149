/*
 * Dialog asking for the width and height of a new image and a background choice. Document
 * listeners parse each field as it is edited into width and height and enable OK only while both
 * lie from 1 to 2048; OK, or Enter in either field while OK is enabled, sets ok and hides the
 * dialog. showDialog shows it and, once setVisible returns, gives the size if it was confirmed or
 * null otherwise, and getBackground gives the chosen option.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.DialogController;
import com.jhlabs.app.SimpleRadioPanel;
import com.jhlabs.awt.ParagraphLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class NewImageDialog extends DialogController implements DocumentListener, ActionListener {
	private JTextField widthText;
	private JTextField heightText;
	private int width;
	private int height;
	private SimpleRadioPanel colorPanel;
	private JButton okButton;
	private JButton cancelButton;
	private boolean ok = false;

	public NewImageDialog(Frame owner, int initWidth, int initHeight) {
		super(owner, Messages.getString("NewImageDialog_New_Image"), false, true); //$NON-NLS-1$
		width = initWidth;
		height = initHeight;

		JPanel panel = new JPanel();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.NORTH);
		
		panel.setBorder(new EmptyBorder(10, 10, 10, 0));
		panel.setLayout(new ParagraphLayout());
		
		panel.add(new JLabel(Messages.getString("NewImageDialog_Width"), SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH); //$NON-NLS-1$
		panel.add(widthText = new JTextField(4));
		panel.add(new JLabel(Messages.getString("NewImageDialog_pixels"))); //$NON-NLS-1$
		panel.add(new JLabel(Messages.getString("NewImageDialog_Height"), SwingConstants.RIGHT), ParagraphLayout.NEW_PARAGRAPH); //$NON-NLS-1$
		panel.add(heightText = new JTextField(4));
		panel.add(new JLabel(Messages.getString("NewImageDialog_pixels"))); //$NON-NLS-1$

		// The text is set before the listeners are added, so no validation runs here and OK starts
		// enabled whatever the initial size is.
		widthText.setText(Integer.toString(initWidth));
		heightText.setText(Integer.toString(initHeight));
		
		widthText.getDocument().addDocumentListener(this);
		heightText.getDocument().addDocumentListener(this);
		widthText.addActionListener(this);
		heightText.addActionListener(this);
		colorPanel = new SimpleRadioPanel(Messages.getString("NewImageDialog_Background"), new String[] //$NON-NLS-1$
				{
				Messages.getString("NewImageDialog_Transparent"),  //$NON-NLS-1$
				Messages.getString("NewImageDialog_White"),  //$NON-NLS-1$
				Messages.getString("NewImageDialog_Background_Color") //$NON-NLS-1$
				});
		colorPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(colorPanel, BorderLayout.CENTER);

		JPanel buttonPanel;
		getContentPane().add(buttonPanel = new JPanel(), BorderLayout.SOUTH);
		buttonPanel.add(cancelButton = new JButton(Messages.getString("NewImageDialog_Cancel"))); //$NON-NLS-1$
		buttonPanel.add(okButton = new JButton(Messages.getString("NewImageDialog_OK"))); //$NON-NLS-1$

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		dialog.getRootPane().setDefaultButton(okButton);

		pack();
	}

	public Dimension showDialog() {
		// OK keeps the state the last edit gave it, so a size left out of range stays refused; a
		// confirm from an earlier show does not count for this one.
		ok = false;
		// Focus and select-all are queued so they run once the dialog is showing, letting typing
		// replace the width.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				widthText.requestFocus();
				widthText.selectAll();
			}
		});
			
		setVisible(true);
		// Returns the last values parsed from the fields.
		return ok ? new Dimension(width, height) : null;
	}

	/**
	 * Index of the chosen option in the order the labels were passed: transparent, white,
	 * background colour.
	 */
	public int getBackground() {
		return colorPanel.getSelectedIndex();
	}

	//------ ActionListener interface ----------------------------------------------------------
	public void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		if (source == cancelButton)
			setVisible(false);
		else if (okButton.isEnabled() && (source == okButton || source == widthText || source == heightText)) {
			ok = true;
			setVisible(false);
		}
	}
	//------ DocumentListener interface ----------------------------------------------------------

	public void insertUpdate(DocumentEvent event) {
		textValueChanged(event);
	}

	public void removeUpdate(DocumentEvent event) {
		textValueChanged(event);
	}

	public void changedUpdate(DocumentEvent event) {
		textValueChanged(event);
	}

	/**
	 * Parses only the field that changed, so the other keeps its last value. Out of range, e.g.
	 * width 0 or 3000, beeps and disables OK; unparsable text, such as an empty field while
	 * retyping, disables OK without a beep and leaves width or height at its previous number.
	 */
	public void textValueChanged(DocumentEvent event) {
		Document source = event.getDocument();
		try {
			if (source == widthText.getDocument())
				width = Integer.parseInt(widthText.getText());
			else if (source == heightText.getDocument())
				height = Integer.parseInt(heightText.getText());
			if (width < 1 || width > 2048 || height < 1 || height > 2048) {
				okButton.getToolkit().beep();
				okButton.setEnabled(false);
			} else
				okButton.setEnabled(true);
		} catch (NumberFormatException e) {
			okButton.setEnabled(false);
		}
	}
}
