// Plain stand-in for the outside 3D library's utilities: the stand-ins hold no GL resources to release.
package org.corebounce.lib3d2;

public final class C3DUtilities {
	/** Releases nothing; returns null for the caller to clear its reference. */
	public static Object tryDispose(Object o) {
		return null;
	}
}
