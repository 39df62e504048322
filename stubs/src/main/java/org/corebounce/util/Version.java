// Working replacement for the outside util.Version: the operating system this runs on.
package org.corebounce.util;

import java.util.Locale;

public final class Version {
	public enum OS { MACOSX, WINDOWS, LINUX }

	public static OS getOS() {
		String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
		return name.contains("mac") ? OS.MACOSX : name.contains("win") ? OS.WINDOWS : OS.LINUX;
	}
}
