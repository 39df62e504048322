// Plain stand-in for the outside 3D library's line leaf: holds its two end points and color, draws nothing.
package org.corebounce.lib3d2.leaf;

import org.corebounce.lib3d2.C3DColor;
import org.corebounce.lib3d2.C3DLeaf;

public class C3DLine extends C3DLeaf {
	/** x0, y0, z0, x1, y1, z1. */
	public final float[] points = new float[6];
	private C3DColor color = C3DColor.WHITE;

	public C3DLine() {
		super("line");
	}

	public void setColor(C3DColor color) {
		this.color = color;
	}

	public void set(float x0, float y0, float z0, float x1, float y1, float z1) {
		points[0] = x0;
		points[1] = y0;
		points[2] = z0;
		points[3] = x1;
		points[4] = y1;
		points[5] = z1;
	}
}
