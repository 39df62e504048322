// Plain stand-in for the outside 3D library's plug-in class: only its plug-in id (no OSGi activator).
package org.corebounce.lib3d2;

import org.corebounce.rcp.IDUtilities;

public final class Activator {
	public static final String ID = IDUtilities.id(Activator.class);
}
