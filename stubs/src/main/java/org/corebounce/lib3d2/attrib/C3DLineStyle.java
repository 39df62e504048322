// Plain stand-in for the outside 3D library's line-style node: holds the width and its children.
package org.corebounce.lib3d2.attrib;

import org.corebounce.lib3d2.C3DINode;

public class C3DLineStyle extends C3DINode {
	public enum WidthMode {
		ABSOLUTE
	}

	public final float width;
	public final WidthMode widthMode;

	public C3DLineStyle(float width, WidthMode widthMode) {
		this.width = width;
		this.widthMode = widthMode;
	}
}
