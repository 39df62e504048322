// Plain stand-in for the outside 3D library's named render preferences: holds the name only.
package org.corebounce.lib3d2.preferences;

public class C3DDefaultPreferences {
	public final String name;

	public C3DDefaultPreferences(String name) {
		this.name = name;
	}
}
