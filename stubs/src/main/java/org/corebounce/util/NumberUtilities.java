// Working replacement for the outside util.NumberUtilities.
package org.corebounce.util;

public final class NumberUtilities {
	public static Double valueOf(double value) {
		return Double.valueOf(value);
	}
}
