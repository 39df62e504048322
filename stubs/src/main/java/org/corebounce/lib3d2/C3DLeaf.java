// Plain stand-in for the outside 3D library's drawable leaf: a named node whose render hook the stand-in never calls.
package org.corebounce.lib3d2;

import com.esri.renderer.IRenderer;
import com.esri.renderer.tools.MatricesStack;

import javax.media.opengl.GL4;

public abstract class C3DLeaf extends C3DINode {
	public final String name;

	protected C3DLeaf(String name) {
		this.name = name;
	}

	/** Hook for subclasses; the stand-in renderer draws nothing and never calls it. */
	protected void render(GL4 gl, C3DContext context, MatricesStack matrices, IRenderer.IImmutableState state) {
	}

	/** Null: unbounded. */
	public C3DBoundingBox getLocalBoundingBox() {
		return null;
	}

	/** Hook for subclasses to release GL resources; the stand-in holds none and never calls it. */
	protected void disposeInternal(GL4 gl) {
	}
}
