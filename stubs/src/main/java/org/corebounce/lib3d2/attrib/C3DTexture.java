// Plain stand-in for the outside 3D library's texture node: holds the image, whether it is on, and its children.
package org.corebounce.lib3d2.attrib;

import org.corebounce.lib3d2.C3DINode;
import org.corebounce.video.Frame;

public class C3DTexture extends C3DINode {
	public enum FilterMode {
		LINEAR_MIPMAP_NEAREST
	}

	public enum WrapMode {
		MIRRORED_REPEAT
	}

	public final FilterMode filterMode;
	public final WrapMode wrapMode;
	private boolean enabled = true;
	private Frame texture;

	public C3DTexture(FilterMode filterMode, WrapMode wrapMode) {
		this.filterMode = filterMode;
		this.wrapMode = wrapMode;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTexture(Frame texture) {
		this.texture = texture;
	}

	public Frame getTexture() {
		return texture;
	}
}
