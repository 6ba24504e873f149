/*
 * Modal save-as dialog that collects a target path and a file format for the image editor.
 * createDialogArea builds a three-column grid: a file name field prefilled from the editor input,
 * a Browse button that opens a native file dialog, and a read-only combo of the editor's formats.
 * createContents adds the banner image that close later disposes. Callers read getResult and
 * getFileFormatIndex, which rely on the fields that createDialogArea creates. Cancelling the
 * native browse dialog marks the progress monitor, if one was given, as cancelled.
 */
package com.privavik.eclipse.imageeditor.editor;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.FileFormat;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.internal.editors.text.JavaFileEditorInput;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;

public class ImageSaveAsDialog extends TitleAreaDialog {
	
	private StringDialogField fileName;
	private ComboDialogField comboDF;
	private ImageEditor imageEditor;
	/**
	 * Optional progress monitor. It may be null and is used only when Browse is cancelled.
	 */
	private IProgressMonitor monitor;
	// the banner image, made for this dialog and disposed when it closes
	private Image titleImage;
	
	public ImageSaveAsDialog(Shell parentShell, ImageEditor imageEditor, IProgressMonitor monitor) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.imageEditor = imageEditor;
		this.monitor = monitor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TrayDialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ImageSaveAsDialog_Dialog_Save_As")); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(""); //$NON-NLS-1$
		setTitleImage(titleImage = IDEInternalWorkbenchImages.getImageDescriptor("IMG_DLGBAN_SAVEAS_DLG").createImage()); //$NON-NLS-1$
		setMessage(""); //$NON-NLS-1$
		return contents;
	}
	
	public boolean close() {
		// titleImage is set only in createContents, so it stays null if the contents were never
		// built.
		if (titleImage != null)
			titleImage.dispose();
		return super.close();
	}
	
	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {

		Composite parentComposite = (Composite) super.createDialogArea(parent);
		
		// create a composite with standard margins and spacing
		Composite composite = new Composite(parentComposite, SWT.NONE);
		// Must run before the DLU-to-pixel conversions below, which depend on the font metrics it
		// records.
		initializeDialogUnits(composite);
		// The file row uses all three columns (label, text, Browse), and the format row fills only
		// the label and combo.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN); 
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING); 
		composite.setLayout(layout); 
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setFont(parentComposite.getFont());
        
        fileName = new StringDialogField();
        fileName.setLabelText(Messages.getString("ImageSaveAsDialog_Dialog_File_name")); //$NON-NLS-1$
        fileName.doFillIntoGrid(composite, 2);
        
        IEditorInput editorInput = imageEditor.getEditorInput();
        if (editorInput instanceof JavaFileEditorInput) { 
			// External file inputs are prefilled with the OS path minus its extension, e.g.
			// /tmp/pic.png becomes /tmp/pic.
			String path = ((JavaFileEditorInput)editorInput).getPath().removeFileExtension().toOSString();
			if (path != null)
				fileName.setText(path);
        } else
			if (editorInput instanceof TempImageEditorInput)
				fileName.setText(imageEditor.getPartName());
        
        Button browse = new Button(composite, SWT.PUSH);
        browse.setText(Messages.getString("ImageSaveAsDialog_Dialog_Browse")); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFileName(fileName.getText());
				String newPath = fileDialog.open();
				// A null path means the native dialog was cancelled. The field keeps its previous
				// text and only the monitor is flagged.
				if (newPath == null) {
					if (monitor != null)
						monitor.setCanceled(true);
					return;
				}
				fileName.setText(newPath);				
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		comboDF = new ComboDialogField(SWT.READ_ONLY);
		comboDF.setLabelText(Messages.getString("ImageSaveAsDialog_Dialog_File_format")); //$NON-NLS-1$
		
		// Each format's toString becomes its combo label, in list order.
		ArrayList items = new ArrayList();
		Iterator formats = imageEditor.getFileFormats().iterator();
		while (formats.hasNext()) 
			items.add(((FileFormat) formats.next()).toString());
		comboDF.setItems((String[]) items.toArray(new String[items.size()]));
		// The combo is filled in getFileFormats() order, so the editor's format index selects the
		// matching entry and the selection maps back to that list. The field is filled and
		// selected before doFillIntoGrid makes its combo, so its own selection index is set too.
		comboDF.selectItem(imageEditor.getFileFormatIndex());
		comboDF.doFillIntoGrid(composite, 2);
		
		Combo combo = comboDF.getComboControl(composite);
		// Lets the combo stretch horizontally as the dialog is resized.
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Returns the outer dialog-area composite rather than the inner grid.
		return parentComposite;
	}

	/**
	 * @return the fileName
	 */
	public String getResult() {
		// Returns the text as typed or browsed. It may be empty or lack an extension, and
		// resolving it is left to the caller.
		return fileName.getText();
	}
	
	public int getFileFormatIndex() {
		return comboDF.getSelectionIndex();
	}

}
