// Working replacement for the outside math.Vector3Df: a 3D float vector.
package org.corebounce.math;

public class Vector3Df {
	public final float[] c;

	public Vector3Df(float x, float y, float z) {
		c = new float[] { x, y, z };
	}

	public float x() { return c[0]; }

	public float distance(Vector3Df v) {
		float dx = c[0]-v.c[0], dy = c[1]-v.c[1], dz = c[2]-v.c[2];
		return (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
	}
}
