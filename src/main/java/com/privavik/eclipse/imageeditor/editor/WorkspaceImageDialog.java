package com.privavik.eclipse.imageeditor.editor;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.ie.FileFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEInternalWorkbenchImages;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.misc.ResourceAndContainerGroup;

/**
 * Workspace dialog to choose the location and file format for saving an image.
 */
public final class WorkspaceImageDialog extends TitleAreaDialog {

    // dialog settings
    private static final String DIALOG_SETTINGS_SECTION = "SaveAsDialogSettings";//$NON-NLS-1$

    // the selected result
    private IPath result;
    
    // buttons and labels
    private Button okButton;
	private Image dlgTitleImage = null;
	
	// file format combo
	private ComboDialogField comboDF;
	/**
	 * Stays null until okPressed; after that it is either the format matched from the file name or
	 * the combo selection.
	 */
	private FileFormat format;
	private final List fileFormats;
	private final int formatIndex;
    
    // the widget group;
    private ResourceAndContainerGroup resourceGroup;

    // initial value stores
    private IFile originalFile = null;
    private String originalName = null;
    
    /**
     * Create an instance of this class.  Use <code>setOriginalFile</code>
     * to specify the file to be replaced.
     * 
     * @param parentShell the parent shell
     */
    public WorkspaceImageDialog(Shell parentShell, List fileFormats, int formatIndex) {
        super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.fileFormats = fileFormats;
		this.formatIndex = formatIndex;
    }

    /**
     * Creates and returns the contents of the upper part 
     * of the dialog (above the button bar).
     *
     * @param parent  the parent composite to contain the dialog area
     */
    protected Control baseCreateDialogArea(Composite parent) {
        // Builds the container and file name group. createDialogArea then adds the format combo
        // below it.
        Composite parentComposite = (Composite) super.createDialogArea(parent);

        // create a composite with standard margins and spacing
        Composite composite = new Composite(parentComposite, SWT.NONE);
        GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN); 
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING); 
        composite.setLayout(layout); 
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setFont(parentComposite.getFont());

        // Revalidates on every change in the group and enables OK only when the entry is valid.
        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                boolean valid = validatePage();
                setDialogComplete(valid);
            }
        };
        // create the input group
        resourceGroup = new ResourceAndContainerGroup(composite, listener,
                IDEWorkbenchMessages.SaveAsDialog_fileLabel,
                IDEWorkbenchMessages.SaveAsDialog_file);
        // Existing files may be chosen; okPressed asks before overwriting one.
        resourceGroup.setAllowExistingResources(true);
        return parentComposite;
    }
    
    /* (non-Javadoc)
	 * Overrides the method in Window.
	 */
	public boolean close() {
		// The title image is created in createContents and is owned by this dialog, so it is
		// disposed here.
		if (dlgTitleImage != null)
			dlgTitleImage.dispose();
		return super.close();
	}

    /* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TrayDialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(IDEWorkbenchMessages.SaveAsDialog_text);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell,
				"org.eclipse.ui.ide.save_as_dialog_context"); //$NON-NLS-1$
	}

	/**
     * Creates the OK and Cancel buttons of the button bar,
     * with OK as the default.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Kept in a field so setDialogComplete can toggle it. Validation must not run before this
        // button exists.
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);        
    }

    /* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// super.createContents builds the dialog area and buttons, so resourceGroup and okButton
		// exist before initializeControls and validatePage use them.
		Control contents = super.createContents(parent);
		initializeControls();
		validatePage();
		resourceGroup.setFocus();
		setTitle(IDEWorkbenchMessages.SaveAsDialog_title);
		dlgTitleImage = IDEInternalWorkbenchImages.getImageDescriptor("IMG_DLGBAN_SAVEAS_DLG").createImage(); //$NON-NLS-1$
		setTitleImage(dlgTitleImage);
		setMessage(IDEWorkbenchMessages.SaveAsDialog_message);
		return contents;
	}

	/*
     * (non-Javadoc) Method declared on Dialog.
     */
    protected Control createDialogArea(Composite parent) {

    	// create the top level composite for the dialog area
    	Composite parentComposite = (Composite) baseCreateDialogArea(parent);
    	
    	// create a composite with standard margins and spacing
    	Composite composite = new Composite(parentComposite, SWT.NONE);
    	GridLayout layout = new GridLayout(2, false);
    	layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    	layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN); 
    	layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    	layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING); 
    	composite.setLayout(layout); 
    	composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	composite.setFont(parentComposite.getFont());

		comboDF = new ComboDialogField(SWT.READ_ONLY);
		comboDF.setLabelText(Messages.getString("ImageEditor_File_format")); //$NON-NLS-1$
		
		ArrayList items = new ArrayList();
		Iterator formats = fileFormats.iterator();
		while (formats.hasNext()) 
			items.add(((FileFormat) formats.next()).toString());
		comboDF.setItems((String[]) items.toArray(new String[items.size()]));
		// formatIndex must be a valid index into fileFormats, because combo entries follow that
		// list's order. The field is filled and selected before doFillIntoGrid makes its combo,
		// so its own selection index is set too.
		comboDF.selectItem(formatIndex);
		comboDF.doFillIntoGrid(composite, 2);
		
		initializeDialogUnits(composite);

		Combo combo = comboDF.getComboControl(composite);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return parentComposite;
    }

    /**
     * Dialog size and position are saved in a section of the IDE plugin settings, created on first
     * use.
     */
    protected IDialogSettings getDialogBoundsSettings() {
        IDialogSettings settings = IDEWorkbenchPlugin.getDefault()
                .getDialogSettings();
        IDialogSettings section = settings.getSection(DIALOG_SETTINGS_SECTION);
        if (section == null) {
            section = settings.addNewSection(DIALOG_SETTINGS_SECTION);
        }
        return section;
    }

    /**
     * Returns the selected format index.
     * 
     * @return the selected format index
     */
    public int getFormatIndex() {
        return comboDF.getSelectionIndex();
    }

    /**
     * Returns the selected path.
     * 
     * @return the path
     */
    public IPath getResult() {
        return result;
    }

	/**
     * Initialize the field and value stores
     */
    private void initializeControls() {
    	// originalFile takes precedence over originalName. Both setters take effect only if called
    	// before the dialog is opened.
    	if (originalFile != null) {
            // set initial container
        	resourceGroup.setContainerFullPath(originalFile.getParent()
                    .getFullPath());
            // set initial resource
            String fileName = originalFile.getFullPath()
                    .removeFileExtension().lastSegment();
            resourceGroup.setResource(fileName);
        } else if (originalName != null) {
            resourceGroup.setResource(originalName);
        }
        setDialogComplete(validatePage());
    }

    /* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void okPressed() {
		IPath path = resourceGroup.getContainerFullPath().append(
                resourceGroup.getResource());
		// A known extension in the typed name decides the format and overrides the combo
		// selection.
		format = ImageEditor.getFileFormatFromFileName(path.toOSString(), fileFormats);
		if (format == null) {
			// no known extension, use the selected format and append its extension
			format = (FileFormat) fileFormats.get(comboDF.getSelectionIndex());
			String[] extensions = format.getFileExtensions();
			if (extensions.length > 0) {
				String extension = extensions[0];
				if (extension.startsWith(".")) //$NON-NLS-1$
					extension = extension.substring(1);
				path = path.addFileExtension(extension);
			}
				
		}
        
    	IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IFile newFile = workspace.getRoot().getFile(path);

        // Yes overwrites. No returns to this dialog so another name can be entered. Cancel, or
        // closing the question, cancels the whole dialog.
        if (newFile.exists()) {
        	String[] buttons = {
					IDialogConstants.YES_LABEL,
					IDialogConstants.NO_LABEL,
					IDialogConstants.CANCEL_LABEL
        		};
            String title = IDEWorkbenchMessages.Question; 
            String message = NLS.bind(IDEWorkbenchMessages.SaveAsDialog_overwriteQuestion,	path.toOSString()); 
        	MessageDialog d = new MessageDialog(
                    getShell(), title, null, message, MessageDialog.QUESTION,
                       buttons, 0);
        	switch (d.open()) {
        	case 0: // yes: overwrite
        		break;
        	case 1: // no: keep the dialog open
        		return;
        	default: // cancel
        		cancelPressed();
        		return;
        	}
        }
        // result is set only here, so it stays null when the dialog is cancelled.
        result = path;
        close();
    }

    /**
     * Updates this dialog's controls and button enablement.  
     * 
     * @param enabled enables/disables the OK button
     */
    protected void setDialogComplete(boolean enabled) {
        okButton.setEnabled(enabled);
    }
    
    /* (non-Javadoc)
     * Set the original file to be replaced
     */
    public void setOriginalFile(IFile file) {
        originalFile = file;
    }
    
    /* (non-Javadoc)
     * Set the original file name 
     */
    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
    
    /**
     * Validates that the file entered by the user is valid.
     *
     * @return <code>true</code> if the file is valid; <code>false</code>
     *   otherwise
     */
    private boolean validatePage() {
        if (!resourceGroup.areAllValuesValid()) {
            // if blank name then fail silently
            if (resourceGroup.getResource().equals("")) {//$NON-NLS-1$
                setErrorMessage(null);
                return false;
            } 
            setErrorMessage(resourceGroup.getProblemMessage());
            return false;
        } 
        setErrorMessage(null);
        return true;
    }

	/**
	 * @return the format
	 */
	public FileFormat getFormat() {
		return format;
	}

}
