// Plain stand-in for the 3D city host's version: a fixed rule language version.
package com.talmetra.cityengine.version;

public final class Version {
	public static String getMajorMinorVersionString() {
		return "2014.0";
	}
}
