// Plain stand-in for the outside renderer helpers: a bag of shader uniform values.
package com.esri.renderer;

import java.util.HashMap;
import java.util.Map;

public final class RendererHelper {
	/** Uniform values by name. */
	public static class ParameterHelper {
		private final Map<String, Object> values = new HashMap<>();

		public void uniform1i(String name, int value) {
			values.put(name, value);
		}
	}
}
