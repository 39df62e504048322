// Plain stand-in for the outside renderer's matrix stacks: the modelview keeps only a translation stack.
package com.esri.renderer.tools;

import java.util.ArrayDeque;
import java.util.Deque;

public class MatricesStack {
	/** A modelview reduced to its translation, with push and pop. */
	public static final class MatrixStack {
		private float[] translation = new float[3];
		private final Deque<float[]> saved = new ArrayDeque<>();

		public void pushMatrix() {
			saved.push(translation.clone());
		}

		public void popMatrix() {
			translation = saved.pop();
		}

		public void translate(float x, float y, float z) {
			translation[0] += x;
			translation[1] += y;
			translation[2] += z;
		}
	}

	private final MatrixStack mv = new MatrixStack();

	public MatrixStack getMv() {
		return mv;
	}
}
