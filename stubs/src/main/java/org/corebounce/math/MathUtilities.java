// Working replacement for the outside math.MathUtilities.
package org.corebounce.math;

public final class MathUtilities {
	public static float clamp(float min, float max, float v) {
		return v < min ? min : v > max ? max : v;
	}
}
