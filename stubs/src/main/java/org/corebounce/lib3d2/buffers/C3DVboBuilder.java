// Plain stand-in for the outside 3D library's vertex buffer builder: collects color, vertices and texture coordinates, draws nothing.
package org.corebounce.lib3d2.buffers;

import com.esri.renderer.IRenderer;
import com.esri.renderer.tools.MatricesStack;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL4;

import org.corebounce.lib3d2.C3DContext;

public class C3DVboBuilder {
	public enum RuntimeTriangulation {
		LINE_STRIP, QUADS
	}

	private final float[] color = { 1, 1, 1, 1 };
	private RuntimeTriangulation triangulation;
	private final List<Float> vertices = new ArrayList<>();
	private final List<Float> texCoords = new ArrayList<>();

	/** The color of the vertices that follow, set by C3DColor.bakeColor. */
	public void color(float r, float g, float b, float a) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
	}

	public void beginUpdate() {
		vertices.clear();
		texCoords.clear();
	}

	public void setRuntimeTriangulation(RuntimeTriangulation triangulation) {
		this.triangulation = triangulation;
	}

	public void vertex(float x, float y, float z) {
		vertices.add(x);
		vertices.add(y);
		vertices.add(z);
	}

	/** The x, y pair at offset in v, with z = 0. */
	public void vertex2(float[] v, int offset) {
		vertex(v[offset], v[offset + 1], 0);
	}

	public void texcoord(float[] t, int offset, int count) {
		for (int i = 0; i < count; i++)
			texCoords.add(t[offset + i]);
	}

	/** Draws nothing; the collected data stays until the next beginUpdate. */
	public void endUpdateAndDraw(C3DContext context, GL4 gl, IRenderer.IImmutableState state, MatricesStack matrices, int primitive) {
	}

	public void dispose(GL4 gl) {
		beginUpdate();
	}
}
