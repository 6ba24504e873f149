/*
 * Builds a preferences window holding one General tab, filled from the stored preferences when the
 * dialog is created. OK writes the panel's values back through GeneralPanel.setPreferences and
 * hides the window, while Close only hides it.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.DialogController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A dialog controller that operates the preferences window.
 */
public class PreferencesDialog extends DialogController implements ActionListener {

    private CompositionApplication application;
    private JTabbedPane tabbedPane;
    private GeneralPanel generalPanel;
    private JButton closeButton, okButton;

    public PreferencesDialog(CompositionApplication application) {
        super(application.getFrame(), Messages.getString("PreferencesDialog_Preferences"), false); //$NON-NLS-1$
        this.application = application;

        getContentPane().setLayout(new BorderLayout());
        generalPanel = new GeneralPanel(application);
        // Loads the current preferences into the panel once, here; showing the dialog again does
        // not reload them.
        generalPanel.getPreferences();
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(Messages.getString("PreferencesDialog_General"), null, generalPanel); //$NON-NLS-1$
        tabbedPane.setSelectedIndex(0);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        JPanel panel;
        getContentPane().add(panel = new JPanel(), BorderLayout.SOUTH);
        panel.add(okButton = new JButton(Messages.getString("PreferencesDialog_OK"))); //$NON-NLS-1$
        panel.add(closeButton = new JButton(Messages.getString("PreferencesDialog_Close"))); //$NON-NLS-1$

        okButton.addActionListener(this);
        closeButton.addActionListener(this);

        // Sizes the window to the preferred sizes of the tab pane and the button row.
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Both buttons share this listener, so the event source decides whether the values are
        // saved before the window is hidden.
        if (source == closeButton)
            setVisible(false);
        else if (source == okButton) {
            generalPanel.setPreferences();
            setVisible(false);
        }
    }

}
