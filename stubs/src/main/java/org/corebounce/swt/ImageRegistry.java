// Working replacement for the outside swt.ImageRegistry: image descriptors from plug-in bundles.
package org.corebounce.swt;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

public final class ImageRegistry {
	/** The descriptor of that bundle's image, or null when the bundle or the image is absent (or no OSGi runs). */
	public static ImageDescriptor getPluginImageDescriptor(String pluginId, String path) {
		try {
			Bundle bundle = Platform.getBundle(pluginId);
			if (bundle == null || bundle.getEntry(path) == null)
				return null;
			return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, path);
		} catch (RuntimeException | LinkageError e) {
			return null;
		}
	}
}
