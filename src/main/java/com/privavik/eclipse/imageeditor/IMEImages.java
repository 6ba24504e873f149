/*
 * Registers and looks up the plugin's images in the image registry owned by the shared
 * ImageEditorPlugin instance. The registry gets one entry, keyed NEW_IMAGE_FILE, whose descriptor
 * is resolved relative to the bundle's root entry; getImage and getImageDescriptor read entries
 * back by key.
 */
package com.privavik.eclipse.imageeditor;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class IMEImages {
	public static final String NEW_IMAGE_FILE = "new_image_file"; //$NON-NLS-1$
	
	protected static void initializeImageRegistry(ImageRegistry registry) {
		Bundle bundle = null;
		
		// Any exception, such as no shared plugin yet, leaves the key unregistered, so later
		// lookups by that key find nothing.
		try {
			bundle = ImageEditorPlugin.getDefault().getBundle();
			URL installURL = bundle.getEntry("/"); //$NON-NLS-1$
			registry.put(NEW_IMAGE_FILE,
			  ImageDescriptor.createFromURL(new URL(installURL, "icons/wizban/image.gif"))); //$NON-NLS-1$
		} catch (Exception ex) {
			//ignore errors
		}
	}
	
	public static Image getImage(String key) {
		return getImageRegistry().get(key);
	}
	
	public static ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}
	
	protected static ImageRegistry getImageRegistry() {
		return ImageEditorPlugin.getDefault().getImageRegistry();
	}
}
