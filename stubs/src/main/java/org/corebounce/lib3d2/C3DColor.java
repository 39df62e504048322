// Plain stand-in for the outside 3D library's RGBA color: hands its color to a vertex builder.
package org.corebounce.lib3d2;

import org.corebounce.lib3d2.buffers.C3DVboBuilder;

public final class C3DColor {
	public static final C3DColor BLACK = new C3DColor(0, 0, 0);
	public static final C3DColor WHITE = new C3DColor(1, 1, 1);
	public static final C3DColor RED = new C3DColor(1, 0, 0);
	public static final C3DColor GREEN = new C3DColor(0, 1, 0);
	public static final C3DColor BLUE = new C3DColor(0, 0, 1);
	public static final C3DColor YELLOW = new C3DColor(1, 1, 0);
	public static final C3DColor GREY50 = new C3DColor(0.5f, 0.5f, 0.5f);

	public final float r, g, b;

	public C3DColor(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public void bakeColor(C3DVboBuilder builder) {
		bakeColor4(1, builder);
	}

	public void bakeColor4(float alpha, C3DVboBuilder builder) {
		builder.color(r, g, b, alpha);
	}
}
