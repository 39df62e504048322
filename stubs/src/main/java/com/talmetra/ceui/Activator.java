// Plain stand-in for the 3D city host's UI plug-in: only its id (no OSGi activator).
package com.talmetra.ceui;

import org.corebounce.rcp.IDUtilities;

public class Activator {
	public static final String ID = IDUtilities.id(Activator.class);
}
