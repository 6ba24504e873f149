/* Stand-in for com.privavik.eclipse.core.PrivavikPlugin, base class of the maker's plug-ins (not served by any registry): written from its callers. */
package com.privavik.eclipse.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base of a legacy (descriptor-constructed) UI plug-in with a resource bundle and logging helpers.
 * <p>
 * The descriptor is not handed to the legacy Plugin(IPluginDescriptor) constructor: that one asserts
 * a non-null descriptor and looks its bundle up in the running platform, so it cannot make the
 * plug-in object of the desktop program (no OSGi, null descriptor). Inside Eclipse the runtime's
 * compatibility activator creates the object with its descriptor and then calls
 * start(BundleContext), which sets the bundle (and the descriptor) all the same.
 * Without a bundle (desktop program) log messages go to System.err.
 */
public class PrivavikPlugin extends AbstractUIPlugin {
	private ResourceBundle resourceBundle;

	public PrivavikPlugin(IPluginDescriptor descriptor) {
		super();
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

	/**
	 * Returns the string for the key from the resource bundle, or the key itself when it is not found.
	 */
	public String getResourceString(String key) {
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Logs the message and exception with the given IStatus severity.
	 */
	public void log(String message, Exception e, int severity) {
		if (message == null) {
			message = ""; //$NON-NLS-1$
		}
		if (getBundle() == null) {
			System.err.println(message);
			if (e != null) {
				e.printStackTrace();
			}
			return;
		}
		getLog().log(new Status(severity, getBundle().getSymbolicName(), IStatus.OK, message, e));
	}

	/**
	 * Logs the exception with the severity of its status.
	 */
	public void log(CoreException e) {
		log(e.getStatus().getMessage(), e, e.getStatus().getSeverity());
	}
}
