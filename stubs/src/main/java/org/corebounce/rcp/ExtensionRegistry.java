// Working replacement for the outside rcp.ExtensionRegistry: the contributions to one extension point.
package org.corebounce.rcp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ExtensionRegistry<T> {
	private final String pointId;

	public ExtensionRegistry(String pluginId, String point) {
		this.pointId = pluginId + "." + point;
	}

	/** An instance of the class attribute of every contribution to the point; none outside the platform. */
	@SuppressWarnings("unchecked")
	public List<T> getExtensions() {
		List<T> result = new ArrayList<>();
		if (Platform.getExtensionRegistry() == null)
			return result;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(pointId)) {
			try {
				result.add((T) element.createExecutableExtension("class"));
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
