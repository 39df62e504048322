// Working replacement for the outside util.ArrayUtilities.
package org.corebounce.util;

public final class ArrayUtilities {
	public static double[] prepend(double value, double[] array) {
		double[] result = new double[array.length + 1];
		result[0] = value;
		System.arraycopy(array, 0, result, 1, array.length);
		return result;
	}
}
