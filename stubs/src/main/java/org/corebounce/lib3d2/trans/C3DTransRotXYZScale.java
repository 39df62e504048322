// Plain stand-in for the outside 3D library's transform node: holds translation, x/y/z rotation and scale, and its children.
package org.corebounce.lib3d2.trans;

import org.corebounce.lib3d2.C3DINode;

public class C3DTransRotXYZScale extends C3DINode {
	/** tx, ty, tz, rx, ry, rz (degrees), sx, sy, sz. */
	public final float[] values;

	public C3DTransRotXYZScale(float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz) {
		values = new float[] { tx, ty, tz, rx, ry, rz, sx, sy, sz };
	}

	public void rx(float degrees) {
		values[3] = degrees;
	}

	public void sy(float scale) {
		values[7] = scale;
	}
}
