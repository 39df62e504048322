// Plain stand-in for the outside 3D library's bounding box: holds its min and max corners.
package org.corebounce.lib3d2;

public final class C3DBoundingBox {
	/** xmin, ymin, zmin, xmax, ymax, zmax. */
	public final float[] minMax;

	public C3DBoundingBox(float[] minMax) {
		this.minMax = minMax;
	}
}
