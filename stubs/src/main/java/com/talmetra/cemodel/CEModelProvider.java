// Plain stand-in for the 3D city host's model provider: there is always exactly one current scene model.
package com.talmetra.cemodel;

public final class CEModelProvider {
	private static final CEModelProvider DEFAULT = new CEModelProvider();

	private final CEModel model = new CEModel();

	public static CEModelProvider getDefault() {
		return DEFAULT;
	}

	public CEModel getCurrentModel() {
		return model;
	}
}
