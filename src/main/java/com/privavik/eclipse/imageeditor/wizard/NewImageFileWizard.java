/*
 * Runs the New Image File wizard. addPages calls a vU check and a compatibility test, then adds
 * either NewImageFileWizardPage, no page at all (an error dialog is shown instead), or
 * ProLicenseSafeModeWizardPage when PrivavikCoreRTException is thrown. performFinish reads width,
 * height and fill type from the page and opens the image editor on a TempImageEditorInput built
 * from them. mainPage is non-null only when the normal page was added, and performFinish treats
 * null as nothing to do.
 */
package com.privavik.eclipse.imageeditor.wizard;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.ui.wizard.ProLicenseSafeModeWizardPage;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.imageeditor.IMEImages;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.editor.TempImageEditorInput;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

@SuppressWarnings("unused")
public class NewImageFileWizard extends Wizard implements INewWizard {

	private NewImageFileWizardPage mainPage;
	
	/**
	 * init sets the same image again; setting it here covers the case where init is not called.
	 */
	public NewImageFileWizard() {
		setDefaultPageImageDescriptor(IMEImages.getImageDescriptor("new_image_file"));
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public void addPages() {
		// A PrivavikCoreRTException anywhere in this block replaces the normal page with
		// ProLicenseSafeModeWizardPage, and mainPage stays null.
		try {
			// The return value is ignored; here only a thrown PrivavikCoreRTException changes the
			// flow.
			vU.AP__111164asdfae2342fa(true);
			String compatibility = ImageEditorPlugin.testCompatibility();
			// A non-null result is used as the error text of the status shown in the dialog.
			if (compatibility != null) {
				ErrorDialog.openError(UIUtil.getActiveShell(), Messages.getString("NewImageFileWizard_Title_MyEclipse"), 
						IMEMessages.getString("imageeditor.wizard.error"), new StatusInfo(IStatus.ERROR, compatibility));
				// Returning here leaves the wizard with no pages and mainPage null.
				return;
			}
			mainPage = new NewImageFileWizardPage("newImageFilePage1");
			mainPage.setTitle(Messages.getString("NewImageFileWizard_Wizard_Image_File"));
			mainPage
			.setDescription(Messages.getString("NewImageFileWizard.Wizard_Create_new_image_file"));
			this.addPage(mainPage);
		}
		catch(PrivavikCoreRTException e) {
			addPage(new ProLicenseSafeModeWizardPage());
		}
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public boolean performFinish() {
		// Returning true closes the wizard without opening an editor, in both the incompatibility
		// case and the ProLicenseSafeModeWizardPage case.
		if (mainPage == null) {
			// no main page was created
			return true;
		}
		// The values pass through unchecked; the page's getters return -1 for text that does not
		// parse.
		int width = mainPage.getWidth();
		int height = mainPage.getHeight();
		String fillType = mainPage.getFillType();
		
		TempImageEditorInput tempImageEditorInput =
			new TempImageEditorInput(width, height, fillType);
		IWorkbenchPage page = Util.getWorkbench()
			.getActiveWorkbenchWindow()
	        .getActivePage();
		
		try {
			page.openEditor(tempImageEditorInput,
				"com.privavik.eclipse.imageeditor.editor.ImageEditor");

		} catch (PartInitException e) {
			// The failure is logged, and returning false keeps the wizard open.
			ImageEditorPlugin.getDefault().log(e);
			return false;
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(IMEMessages.getString("imageeditor.wizard.new.title"));
		setDefaultPageImageDescriptor(IMEImages.getImageDescriptor("new_image_file"));
	}

}
