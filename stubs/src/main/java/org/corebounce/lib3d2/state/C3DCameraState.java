// Plain stand-in for the outside 3D library's camera state: holds projection, rotation, position and distance.
package org.corebounce.lib3d2.state;

public class C3DCameraState {
	/** Three coordinates of a camera state. */
	public static final class Coordinates {
		public final double[] c = new double[3];

		public void set(double... values) {
			System.arraycopy(values, 0, c, 0, Math.min(values.length, c.length));
		}
	}

	public final Object owner;
	public final String name;
	public boolean perspective = true;
	public float angleOfView = 45;
	private final Coordinates rotate = new Coordinates();
	private final Coordinates translateWC = new Coordinates();
	private double distance = 1;

	public C3DCameraState(Object owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/** Rotation about x, y and z in degrees. */
	public Coordinates getRotate() {
		return rotate;
	}

	/** The point looked at, in world coordinates. */
	public Coordinates getTranslateWC() {
		return translateWC;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/** Takes over projection, rotation, position and distance of state. */
	public void set(C3DCameraState state) {
		perspective = state.perspective;
		angleOfView = state.angleOfView;
		rotate.set(state.rotate.c);
		translateWC.set(state.translateWC.c);
		distance = state.distance;
	}
}
