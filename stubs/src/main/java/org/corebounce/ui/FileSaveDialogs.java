// Working replacement for the outside ui.FileSaveDialogs: the last used path, kept in a plug-in's instance preferences.
package org.corebounce.ui;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public final class FileSaveDialogs {
	private static final String KEY = "fileDialogPath";

	/** The path last set for that plug-in, or "". */
	public static String getPathPreference(String pluginId) {
		return InstanceScope.INSTANCE.getNode(pluginId).get(KEY, "");
	}

	public static void setPathPreference(String pluginId, String path) {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(pluginId);
		node.put(KEY, path);
		try {
			node.flush();
		} catch (BackingStoreException e) {
			// the value stays set for this session
		}
	}
}
