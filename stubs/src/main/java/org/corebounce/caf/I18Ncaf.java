// Working replacement for the outside caf.I18Ncaf: marks a text whose translation is missing.
package org.corebounce.caf;

public final class I18Ncaf {
	public static String flagText(String key) {
		return "!" + key + "!";
	}
}
