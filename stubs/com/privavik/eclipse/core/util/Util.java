/* Stand-in for com.privavik.eclipse.core.util.Util of the maker's core plug-in (not served by any registry): written from its callers. */
package com.privavik.eclipse.core.util;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Platform, JRE and workbench helpers.
 */
public class Util {
	/**
	 * System property that, when defined, lets the editor run on Mac OS X (experimental there).
	 */
	private static final String MAC_EXPERIMENTAL_PROPERTY = "com.privavik.eclipse.core.mac.experimental"; //$NON-NLS-1$

	private static String osName() {
		return System.getProperty("os.name"); //$NON-NLS-1$
	}

	public static boolean isWindowsPlatform() {
		return osName().startsWith("Windows"); //$NON-NLS-1$
	}

	public static boolean isLinuxPlatform() {
		return osName().startsWith("Linux"); //$NON-NLS-1$
	}

	public static boolean isMacPlatform() {
		return osName().startsWith("Mac"); //$NON-NLS-1$
	}

	public static boolean isMacExperimentalDefined() {
		return System.getProperty(MAC_EXPERIMENTAL_PROPERTY) != null;
	}

	/**
	 * True when the running JRE is at least the given version. Versions are given the old way
	 * (1.5.0 is Java 5); a running Java 17 counts as 1.17.
	 */
	public static boolean testJreVersion(int major, int minor, int micro) {
		int[] required;
		if (major == 1) {
			required = new int[] { minor, micro, 0 };
		} else {
			required = new int[] { major, minor, micro };
		}
		Runtime.Version version = Runtime.version();
		int[] running = new int[] { version.feature(), version.interim(), version.update() };
		for (int i = 0; i < running.length; i++) {
			if (running[i] != required[i]) {
				return running[i] > required[i];
			}
		}
		return true;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkbenchPage getActivePage() {
		return getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static Shell getActiveShell() {
		return UIUtil.getActiveShell();
	}

	public static IStatus getOKStatus() {
		return Status.OK_STATUS;
	}

	/**
	 * The plug-in's install folder in the file system, as an OS path string.
	 */
	public static String getPluginOSPathString(Plugin plugin) {
		try {
			URL url = FileLocator.toFileURL(plugin.getBundle().getEntry("/")); //$NON-NLS-1$
			return new Path(url.getPath()).toOSString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
