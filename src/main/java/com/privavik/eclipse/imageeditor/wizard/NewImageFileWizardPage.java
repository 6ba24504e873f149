/*
 * Collects width, height and fill type for a new image. createControl runs the vU check, then
 * builds a three-column grid with two numeric text fields followed by pixel labels, and a radio
 * group of three fill types. A verify listener blocks non-digit input, and every field change
 * reruns validate, which reports the first problem it finds. The getters read the field text and
 * radio selection back for NewImageFileWizard.performFinish, so they need the fields that
 * createControl builds.
 */
package com.privavik.eclipse.imageeditor.wizard;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings({"unused", "restriction"})
public class NewImageFileWizardPage extends NewCoreWizardPage {

	// Indexes match the radio button positions, and getFillType returns these localized labels, so
	// the fill type passed onward is display text.
	private String[] fillTypes = new String[3];
	
	
	private Text widthText;
	private Text heightText;
	
	private StringDialogField widthField;
	private StringDialogField heightField;
	private SelectionButtonDialogFieldGroup fillType;

	/**
	 * Create a instance of <code>NewImageFileWizardPage</code>.
	 */
	protected NewImageFileWizardPage(String pageName) {
		super(pageName);
		fillTypes[0] = IMEMessages.getString("imageeditor.wizard.new.filltype.transparent");
		fillTypes[1] = IMEMessages.getString("imageeditor.wizard.new.filltype.white");
		fillTypes[2] = IMEMessages.getString("imageeditor.wizard.new.filltype.bgcolor");
	}

	public void createControl(Composite parent) {
		try {
			// On a false result the method returns without calling setControl, so the page has no
			// control. fillInStackTrace replaces the exception's recorded trace with the current
			// one before it is rethrown.
			if (!vU.AP__111164asdfae2342fa(true))
				return;
		} catch(PrivavikCoreRTException e) {
			e.fillInStackTrace();
			throw e;
		}
		initializeDialogUnits(parent);
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout());
		c.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));

		c.setFont(parent.getFont());
		
		Composite result = new Composite(c, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		// The three columns hold the field label, the text field (both placed by doFillIntoGrid
		// with span 2) and the "pixels" label; the fill-type group spans all three.
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		result.setLayout(layout);
		result.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL));
		
		widthField = new StringDialogField();
		widthField.setLabelText(Messages.getString("NewImageFileWizardPage_WizardPage_Width"));
		widthField.doFillIntoGrid(result, 2);
		LayoutUtil.setWidthHint(widthField.getTextControl(result), 25);
		// The default of 256 by 256 passes every check in validate.
		widthField.setText("256");
		widthField.setDialogFieldListener(getAdapter());
		widthField.getTextControl(result).addListener(SWT.Verify, new CheckTextListener());
		Label label1 = new Label(result, SWT.NONE);
		label1.setText(Messages.getString("NewImageFileWizardPage_WizardPage_pixels"));
		
		heightField = new StringDialogField();
		heightField.setLabelText(Messages.getString("NewImageFileWizardPage_WizardPage_Height"));
		heightField.doFillIntoGrid(result, 2);
		LayoutUtil.setWidthHint(heightField.getTextControl(result), 25);
		heightField.setText("256");
		heightField.setDialogFieldListener(getAdapter());
		heightField.getTextControl(result).addListener(SWT.Verify, new CheckTextListener());
		Label label = new Label(result, SWT.NONE);
		label.setText(Messages.getString("NewImageFileWizardPage_WizardPage_pixels"));
		
		Group group = new Group(result, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		group.setLayoutData(gridData);
		layout = new GridLayout(2, false);
		group.setLayout(layout);
		
		fillType = new SelectionButtonDialogFieldGroup(
				SWT.RADIO, fillTypes, 1);
		// The first option, the transparent label, is preselected, so getFillType does not return
		// null after createControl.
		fillType.setSelection(0, true);
		fillType.setSelection(1, false);
		fillType.setSelection(2, false);
		fillType.setLabelText(IMEMessages.getString("imageeditor.wizard.new.filltype.label"));
		fillType.doFillIntoGrid(group, 2);
		fillType.setDialogFieldListener(getAdapter());
		
		
		DialogField.createEmptySpace(result, 1);

		// Messages are cleared so the page opens without an error, since validate has not run yet.
		setErrorMessage(null);
		setMessage(null);
		setControl(c);
	}

	/**
	 * Rejects any typed text that contains non-digit characters.
	 */
	private class CheckTextListener implements Listener {
		/**
		 * e.text is only the inserted text, so deletions, which insert an empty string, always
		 * pass. Pasting "12a" is rejected as a whole because 'a' fails the digit test.
		 */
		public void handleEvent (Event e) {
			String text = e.text;
			char [] chars = new char [text.length()];
			text.getChars(0, chars.length, chars, 0);
			for (int i = 0; i < chars.length; i++) {
				if (!('0' <= chars [i] && chars [i] <= '9')) {
					e.doit = false;
					return;
				}
			}
		}
	}

	protected void dialogFieldControlPressed(DialogField field) {
	}

	// Every change to a width, height or fill-type field reruns the full validation and updates
	// the page status.
	public void dialogFieldChanged(DialogField field) {
		updateStatus(validate());
	}

	protected void dialogFieldCustomButtonPressed(DialogField field,
			int index) {
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
	}

	// Checks run in order (width empty, width longer than 4 characters, height the same, then the
	// parsed values below 1) and the first failure is returned. With the digit-only filter the
	// largest accepted value is 9999, while "0000" passes the length check but parses to 0 and
	// gets the range error.
	protected IStatus validate() {
		if (widthField.getText().length() < 1) {
			return new StatusInfo(IStatus.ERROR,
					Messages.getString("NewImageFileWizardPage_WizardPage_Width_field_must_contain_a_value"));
		}
		if (widthField.getText().length() > 4) {
			return new StatusInfo(IStatus.ERROR,
					Messages.getString("NewImageFileWizardPage_WizardPage_Invalid_Width_Range"));
		}
		if (heightField.getText().length() < 1) {
			return new StatusInfo(IStatus.ERROR,
					Messages.getString("NewImageFileWizardPage_WizardPage_Height_field_must_contain_a_value"));
		}
		if (heightField.getText().length() > 4) {
			return new StatusInfo(IStatus.ERROR,
					Messages.getString("NewImageFileWizardPage_WizardPage_Invalid_Height_Range"));
		}
		try {
			if (Integer.parseInt(widthField.getText()) < 1) {
				return new StatusInfo(IStatus.ERROR,
						Messages.getString("NewImageFileWizardPage_WizardPage_Invalid_Width_Range"));
			}
		}
		catch (NumberFormatException nfe) {
			return new StatusInfo(IStatus.ERROR,
					Messages.getString("NewImageFileWizardPage_WizardPage_Width_value_must_be_a_valid_positive_integer"));
		}
		try {
			if (Integer.parseInt(heightField.getText()) < 1) {
				return new StatusInfo(IStatus.ERROR,
						Messages.getString("NewImageFileWizardPage_WizardPage_Invalid_Height_Range"));
			}
		}
		catch (NumberFormatException nfe) {
			return new StatusInfo(IStatus.ERROR,
					Messages.getString("NewImageFileWizardPage_WizardPage_Height_value_must_be_a_valid_positive_integer"));
		}
		
		return OK_STATUS;
	}

	/**
	 * @return the entered width, or -1 if it is not a valid integer
	 */
	public int getWidth() {
		// Returns -1 for text that does not parse, including empty text.
		try {
			return Integer.parseInt(widthField.getText());
		}
		catch (NumberFormatException nfe) {
			return -1;
		}
	}

	/**
	 * @return the entered height, or -1 if it is not a valid integer
	 */
	public int getHeight() {
		try {
			return Integer.parseInt(heightField.getText());
		}
		catch (NumberFormatException nfe) {
			return -1;
		}
	}

	/**
	 * @return the label of the selected fill type, or null if none is selected
	 */
	public String getFillType() {
		// Only the first selected index, checked from 0 to 2, is used; null comes back only if no
		// radio button is selected.
		String result = null;
		if (fillType.isSelected(0)) {
			result = fillTypes[0];
		}
		else if (fillType.isSelected(1)) {
			result = fillTypes[1];
		}
		else if (fillType.isSelected(2)) {
			result = fillTypes[2];
		}
		return result;
	}

}
