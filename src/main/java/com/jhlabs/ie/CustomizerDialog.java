/*
 * Puts a Customizer component in a dialog with Cancel and OK buttons and reports which button
 * closed it. The constructor places the customizer in the center and the buttons in a row below
 * it. showDialog clears the result flag, shows the dialog and returns the flag. actionPerformed
 * hides the dialog for either button and sets the flag only for OK.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.DialogController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Customizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class CustomizerDialog extends DialogController implements ActionListener {

	/**
	 * Kept only for construction; the dialog shows it but never reads its values.
	 */
	private Customizer customizer;
	private JButton okButton, cancelButton;
	private boolean ok = false;

	public CustomizerDialog(Frame frame, String title, Customizer customizer) {
		this(frame, title, customizer, true);
	}

	public CustomizerDialog (Frame frame, String title, Customizer customizer, boolean modal) {
		super(frame, title, modal);

		this.customizer = customizer;

		JPanel panel = new JPanel();

		getContentPane().setLayout(new BorderLayout());
		// The cast requires the customizer to also be an AWT Component; any other Customizer makes
		// the constructor throw ClassCastException.
		getContentPane().add((Component)customizer, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);

		panel.add(cancelButton = new JButton(Messages.getString("CustomizerDialog_Cancel"))); //$NON-NLS-1$
		panel.add(okButton = new JButton(Messages.getString("CustomizerDialog_OK"))); //$NON-NLS-1$
		// Makes Enter in the dialog act as a press of OK.
		dialog.getRootPane().setDefaultButton(okButton);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		pack();
	}

	public boolean showDialog() {
		return showDialog(null);
	}

	/**
	 * When focusText is given, it is selected and focused on the first window activation only;
	 * gotFocus keeps later activations from selecting it again. Each call with a non-null
	 * focusText adds one more listener.
	 */
	public boolean showDialog(final JTextComponent focusText) {
		if (focusText != null) {
			dialog.addWindowListener(new WindowAdapter()
			{
				boolean gotFocus = false;

				public void windowActivated(WindowEvent e)
				{
					if (!gotFocus) {
						focusText.selectAll();
						focusText.requestFocus();
						gotFocus = true;
					}
				}
			});
		}

		ok = false;
		setVisible(true);
		// ok is cleared for each showing and set to true only by the OK button.
		return ok;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Cancel only hides the dialog, so ok stays false; events from any other source are
		// ignored.
		if (source == cancelButton) {
			setVisible(false);
		} else if (source == okButton) {
			ok = true;
			setVisible(false);
		}
	}

}
