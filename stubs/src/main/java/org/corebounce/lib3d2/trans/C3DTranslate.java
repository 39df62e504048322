// Plain stand-in for the outside 3D library's translation node: holds the offset and its children.
package org.corebounce.lib3d2.trans;

import org.corebounce.lib3d2.C3DINode;

public class C3DTranslate extends C3DINode {
	public final float x, y, z;

	public C3DTranslate(float x, float y, float z, C3DINode... children) {
		super(children);
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
