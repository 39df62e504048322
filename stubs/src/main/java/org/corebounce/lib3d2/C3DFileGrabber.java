// Plain stand-in for the outside 3D library's snapshot target: the file a grab writes to.
package org.corebounce.lib3d2;

import java.io.File;

public final class C3DFileGrabber {
	public final File file;

	public C3DFileGrabber(File file) {
		this.file = file;
	}
}
