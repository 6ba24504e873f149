/*
 * Preferences page with one combo box listing the installed Swing look and feels. The constructor
 * fills the box and preselects the entry whose class matches the current look and feel, or entry 0
 * if none does. Choosing an entry installs that look and feel at once and refreshes the
 * application frame. setPreferences stores the chosen class name under "lookAndFeel" in this
 * package's user preference node.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.SuperGridLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class GeneralPanel extends JPanel implements ItemListener {

	private CompositionApplication application;
	private JComboBox ui;
	private UIManager.LookAndFeelInfo[] lookAndFeelInfo;
	/**
	 * User preference node shared by every class in this package.
	 */
	private Preferences preferences = Preferences.userNodeForPackage(getClass());

	public GeneralPanel(CompositionApplication application) {
		this.application = application;

		setLayout(new SuperGridLayout(2, 2, 10, 10, 10, 10));
		add(new JLabel(Messages.getString("PreferencesDialog_Look_and_Feel"))); //$NON-NLS-1$
		add(ui = new JComboBox());

		lookAndFeelInfo = UIManager.getInstalledLookAndFeels();

		// Stays 0 when the current look and feel is not among the installed ones, so the first
		// entry is shown.
		int lnfIndex = 0;
		String lnfName = UIManager.getLookAndFeel().getClass().getName();

		for (int i = 0; i < lookAndFeelInfo.length; i++) {
			ui.addItem(lookAndFeelInfo[i].getName());
			if (lookAndFeelInfo[i].getClassName().equals(lnfName)) {
				lnfIndex = i;
			}
		}

		ui.setSelectedIndex(lnfIndex);
		// Registered after setSelectedIndex so the initial selection does not trigger a
		// look-and-feel switch.
		ui.addItemListener(this);
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == ui) {
			int index = ui.getSelectedIndex();
			// Temporarily fake the OS name so platform look and feels can be installed
			String osName = System.getProperty("os.name"); //$NON-NLS-1$
			try {
				// Matches on the class name: one containing "Windows" sets os.name to "Windows",
				// one containing "Mac" to "Mac OS"; any other leaves it unchanged.
				if (lookAndFeelInfo[index].getClassName().indexOf("Windows") != -1) { //$NON-NLS-1$
					System.getProperties().put("os.name", "Windows"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (lookAndFeelInfo[index].getClassName().indexOf("Mac") != -1) { //$NON-NLS-1$
					System.getProperties().put("os.name", "Mac OS"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				UIManager.setLookAndFeel(lookAndFeelInfo[index].getClassName());
				// Reapplies UI delegates to every component already in the frame so the new look
				// takes effect without rebuilding it.
				SwingUtilities.updateComponentTreeUI(application.getFrame());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs whether or not installation throws, so the real OS name is put back in both
				// cases.
				System.getProperties().put("os.name", osName); //$NON-NLS-1$
			}
		}
	}

	public void getPreferences() {
	}

	public void setPreferences() {
		int index = ui.getSelectedIndex();
		// -1 means nothing is selected, in which case no preference is written.
		if (index != -1) {
			preferences.put("lookAndFeel", lookAndFeelInfo[index].getClassName()); //$NON-NLS-1$
		}
	}

}
