// Working replacement for the outside hid.UIVector: a pointer position in SWT pixels (y down).
package org.corebounce.ui.hid;

import org.corebounce.math.Vector3Df;

public final class UIVector {
	public final int x;
	public final int y;

	private UIVector(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public static UIVector fromSWT(int x, int y) {
		return new UIVector(x, y);
	}

	public UIVector add(UIVector v) {
		return new UIVector(x + v.x, y + v.y);
	}

	/** The position with y pointing up, as GL counts it. */
	public Vector3Df getGL() {
		return new Vector3Df(x, -y, 0);
	}
}
