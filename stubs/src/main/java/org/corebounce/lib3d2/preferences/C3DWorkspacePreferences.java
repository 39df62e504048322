// Plain stand-in for the outside 3D library's plug-in render preferences: holds the plug-in only.
package org.corebounce.lib3d2.preferences;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class C3DWorkspacePreferences {
	public final AbstractUIPlugin plugin;

	public C3DWorkspacePreferences(AbstractUIPlugin plugin) {
		this.plugin = plugin;
	}
}
