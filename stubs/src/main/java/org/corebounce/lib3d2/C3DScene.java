// Plain stand-in for the outside 3D library's scene: a root node, no units or helpers.
package org.corebounce.lib3d2;

public final class C3DScene {
	private final C3DINode root = new C3DINode();

	/** The flags only matter to a real renderer. */
	public C3DScene(C3DContext.Flag[] flags) {
	}

	/** A real scene adds unit and helper nodes; the stand-in has none. */
	public void createUnits() {
	}

	public C3DINode getSceneRoot() {
		return root;
	}
}
