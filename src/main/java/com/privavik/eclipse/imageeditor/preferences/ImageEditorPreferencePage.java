/*
 * Preference page with a single checkbox bound to the plugin's prompt-switch-perspective
 * preference. The constructor points the page at the plugin's preference store, so the field
 * editor reads and stores its value there. Its label and the page title come from the localized
 * messages.
 */
package com.privavik.eclipse.imageeditor.preferences;

import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ImageEditorPreferencePage 
	extends FieldEditorPreferencePage 
	implements IWorkbenchPreferencePage 
{

	public ImageEditorPreferencePage() {
		super(GRID);
		// The store must be set before the field editors are created, or the checkbox has no store
		// to load from.
		setPreferenceStore(ImageEditorPlugin.getDefault().getPreferenceStore());
	}
	
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(
				ImageEditorPlugin.PROMPT_SWITCH_PERSPECTIVE_PREF,
				IMEMessages.getString("imageeditor.editorpreferencepage.prompt.label"),
				getFieldEditorParent()));
	}

	/**
	 * Nothing to set up, because the store is already assigned in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}
	
	// Always uses the localized page title, whatever is passed in.
	public void setTitle(String title) {
		super.setTitle(IMEMessages.getString("imageeditor.editorpreferencepage.title"));
	}
	
}
