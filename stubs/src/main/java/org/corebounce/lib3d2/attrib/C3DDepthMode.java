// Plain stand-in for the outside 3D library's depth-test node: holds the flag and its children.
package org.corebounce.lib3d2.attrib;

import org.corebounce.lib3d2.C3DINode;

public class C3DDepthMode extends C3DINode {
	public final boolean depthTest;

	public C3DDepthMode(boolean depthTest) {
		this.depthTest = depthTest;
	}
}
