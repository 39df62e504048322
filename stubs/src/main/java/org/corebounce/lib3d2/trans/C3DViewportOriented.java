// Plain stand-in for the outside 3D library's screen-aligned node: holds its children.
package org.corebounce.lib3d2.trans;

import org.corebounce.lib3d2.C3DINode;

public class C3DViewportOriented extends C3DINode {
	public C3DViewportOriented(C3DINode... children) {
		super(children);
	}
}
