package com.privavik.eclipse.imageeditor;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.palette.ImageEditorPaletteViewerPreferences;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ImageEditorPlugin extends PrivavikPlugin {
	/**
	 * Identifier of the image editor perspective, used when switching perspectives.
	 */
	public static final String PERSPECTIVE_ID = "com.privavik.eclipse.imageeditor.perspective";
	
	/**
	 * Preference keys for the palette's position, width and state.
	 */
	public static String PROPERTY_PALETTE_POSITION = "com.privavik.eclipse.imageeditor.paletteposition"; //$NON-NLS-1$
	public static String PROPERTY_PALETTE_WIDTH = "com.privavik.eclipse.imageeditor.palettewidth";       //$NON-NLS-1$
	public static String PROPERTY_PALETTE_STATE = "com.privavik.eclipse.imageeditor.palettestate";       //$NON-NLS-1$

	public static String SWITCH_PERSPECTIVE_PREF = "com.privavik.eclipse.imageeditor.switchtoimageperspective";   //$NON-NLS-1$
	public static String PROMPT_SWITCH_PERSPECTIVE_PREF = "com.privavik.eclipse.imageeditor.switchtoimageperspective.prompt";   //$NON-NLS-1$
	/**
	 * Defaults to true until a caller turns progress dialogs off.
	 */
	private boolean showProgressDialog = true;
	

	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}

	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	/**
	 * Shared instance, set in the constructor and cleared in stop, so getDefault returns null
	 * before construction and after stop.
	 */
	private static ImageEditorPlugin plugin;
	private ImageEditorPaletteViewerPreferences imageEditorPaletteViewerPreferences;

	/**
	 * The constructor.
	 */
	public ImageEditorPlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		// Assigned before the resource bundle is loaded, so lookups through getDefault already see
		// this instance.
		plugin = this;
		// Uses the same bundle name as Messages; a missing bundle makes construction throw.
		setResourceBundle(ResourceBundle.getBundle("com.privavik.eclipse.imageeditor.messages")); //$NON-NLS-1$
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared after super.stop so shutdown code can still reach the instance.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ImageEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Save image descriptors to the image registry.
	 */
	protected void initializeImageRegistry(ImageRegistry registry) {
		IMEImages.initializeImageRegistry(registry);
	}
	
	/**
	 * Goes through the shared instance, not this one, and returns the store's string value for the
	 * id.
	 */
	public String getPluginPreference(String id) {
		return getDefault().getPreferenceStore().getString(id);
	}
	
	/**
	 * Returns null when the platform is supported, otherwise a user message saying why not.
	 */
	public static String testCompatibility() {
		String failure = null;
		// check if running on Mac OS X and not experimental
		if (Util.isMacPlatform() && !Util.isMacExperimentalDefined())
		{
			failure = Messages.getString("ImageEditorPlugin_MyEclipse_Image_Editor_is_unsupported_on_Mac_OSX"); //$NON-NLS-1$
		}
		return failure;
	}

	/**
	 * Initializes preferences
	 * @param store
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store)
	{
		// the prompt is on by default
		store.setDefault(PROMPT_SWITCH_PERSPECTIVE_PREF, true);
	}

	/**
	 * Created lazily on first request and reused afterwards; no locking, so intended for a single
	 * thread.
	 */
	public ImageEditorPaletteViewerPreferences getImageEditorPaletteViewerPreferences() {
		if (imageEditorPaletteViewerPreferences == null){
			imageEditorPaletteViewerPreferences = new ImageEditorPaletteViewerPreferences();
		}
		return imageEditorPaletteViewerPreferences;
	}

	//	---- RCP support -----------------------------------
	private boolean isRCP = false;
	
	/**
	 * Flag for running inside a rich client application; false unless set.
	 */
	public void setRCP(boolean newVal) {		
		isRCP = newVal;
	}
	
	public boolean isRCP() {
		return isRCP;
	}
}
