// Working replacement for the outside util.TextUtilities: file-name and number formatting helpers.
package org.corebounce.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;

public final class TextUtilities {
	public static boolean hasFileExtension(String name, String[] extensions) {
		for (String ext : extensions)
			if (name.toLowerCase(Locale.ROOT).endsWith("." + ext.toLowerCase(Locale.ROOT)))
				return true;
		return false;
	}

	/** Exactly digits decimals, with '.' as the separator whatever the locale. */
	public static DecimalFormat decimalFormatFix(int digits) {
		return new DecimalFormat("0" + (digits > 0 ? "." + "0".repeat(digits) : ""), DecimalFormatSymbols.getInstance(Locale.ROOT));
	}

	public static String stripFileExtension(String path) {
		int dot = path.lastIndexOf('.');
		return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
	}

	public static String getFileNameWithoutExtension(String path) {
		return stripFileExtension(path.substring(path.lastIndexOf('/') + 1));
	}

	public static String toString(IPath path) {
		return path.toString();
	}

	public static String toString(float[] values) {
		return Arrays.toString(values);
	}

	/** Keeps only the characters of s that occur in allowed. */
	public static String filter(String s, String allowed) {
		StringBuilder result = new StringBuilder();
		for (char c : s.toCharArray())
			if (allowed.indexOf(c) >= 0)
				result.append(c);
		return result.toString();
	}
}
