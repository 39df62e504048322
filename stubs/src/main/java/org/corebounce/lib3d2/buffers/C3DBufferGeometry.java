// Plain stand-in for the 3D library's buffer geometry: polygon faces of shapes and their normalized planar form (computed for real).
package org.corebounce.lib3d2.buffers;

public final class C3DBufferGeometry {
	/** A planar polygon face of a shape: vertices as xyz triples in order, one uv pair per vertex (or null). */
	public static class Face {
		private final Object container;
		private final int index;
		private final float[] xyz;
		private final float[] uv;
		private final String texturePath;

		public Face(Object container, int index, float[] xyz, float[] uv, String texturePath) {
			this.container = container;
			this.index = index;
			this.xyz = xyz;
			this.uv = uv;
			this.texturePath = texturePath;
		}

		public Object getContainer() {
			return container;
		}

		public int getIndex() {
			return index;
		}

		public String getTexturePath() {
			return texturePath;
		}
	}

	/** A face in its own plane: extent in world units, vertices as a 0..1 triangle list, matching uvs. */
	public static class NormalizedPlanarFace {
		private final float xMin, xMax, yMin, yMax;
		private final float[] vertices;
		private final float[] texCoords;

		NormalizedPlanarFace(float xMin, float xMax, float yMin, float yMax, float[] vertices, float[] texCoords) {
			this.xMin = xMin;
			this.xMax = xMax;
			this.yMin = yMin;
			this.yMax = yMax;
			this.vertices = vertices;
			this.texCoords = texCoords;
		}

		public float getXMin() { return xMin; }
		public float getXMax() { return xMax; }
		public float getYMin() { return yMin; }
		public float getYMax() { return yMax; }

		public float[] getVertices() {
			return vertices;
		}

		/** Null when the face has no texture coordinates. */
		public float[] getTexCoords() {
			return texCoords;
		}
	}

	/**
	 * The face in its own plane: x along the first edge, normal by Newell's method, y = normal x
	 * x. Vertices are fan-triangulated and normalized to 0..1 over the extent; b is not used here.
	 */
	public static NormalizedPlanarFace createNormalizedPlanarFace(Face face, boolean b) {
		float[] p = face.xyz;
		int n = p.length / 3;
		double[] x = normalize(p[3]-p[0], p[4]-p[1], p[5]-p[2]);
		double nx = 0, ny = 0, nz = 0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			nx += (p[3*i+1]-p[3*j+1]) * (p[3*i+2]+p[3*j+2]);
			ny += (p[3*i+2]-p[3*j+2]) * (p[3*i  ]+p[3*j  ]);
			nz += (p[3*i  ]-p[3*j  ]) * (p[3*i+1]+p[3*j+1]);
		}
		double[] nrm = normalize(nx, ny, nz);
		double[] y = { nrm[1]*x[2]-nrm[2]*x[1], nrm[2]*x[0]-nrm[0]*x[2], nrm[0]*x[1]-nrm[1]*x[0] };

		float[] planar = new float[2 * n];
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			double dx = p[3*i]-p[0], dy = p[3*i+1]-p[1], dz = p[3*i+2]-p[2];
			float px = (float)(dx*x[0] + dy*x[1] + dz*x[2]);
			float py = (float)(dx*y[0] + dy*y[1] + dz*y[2]);
			planar[2*i] = px;
			planar[2*i+1] = py;
			xMin = Math.min(xMin, px); xMax = Math.max(xMax, px);
			yMin = Math.min(yMin, py); yMax = Math.max(yMax, py);
		}
		float w = xMax > xMin ? xMax - xMin : 1, h = yMax > yMin ? yMax - yMin : 1;

		float[] vertices = new float[6 * (n - 2)];
		float[] texCoords = face.uv == null ? null : new float[vertices.length];
		int k = 0;
		for (int t = 1; t < n - 1; t++) {
			for (int i : new int[] { 0, t, t + 1 }) {
				vertices[k] = (planar[2*i] - xMin) / w;
				vertices[k+1] = (planar[2*i+1] - yMin) / h;
				if (texCoords != null) {
					texCoords[k] = face.uv[2*i];
					texCoords[k+1] = face.uv[2*i+1];
				}
				k += 2;
			}
		}
		return new NormalizedPlanarFace(xMin, xMax, yMin, yMax, vertices, texCoords);
	}

	private static double[] normalize(double x, double y, double z) {
		double l = Math.sqrt(x*x + y*y + z*z);
		return l == 0 ? new double[] { x, y, z } : new double[] { x/l, y/l, z/l };
	}
}
