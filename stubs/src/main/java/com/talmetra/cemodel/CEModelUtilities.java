// Plain stand-in for the 3D city host's model utilities: attribute sources are not tracked here.
package com.talmetra.cemodel;

public final class CEModelUtilities {
	/** Marks where the rule attribute of obj takes its value from; nothing reads sources here. */
	public static void setAttributeSource(Object obj, String attribute, String source, CEModel model) {
	}
}
