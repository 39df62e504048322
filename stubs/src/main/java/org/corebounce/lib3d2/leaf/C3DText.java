// Plain stand-in for the outside 3D library's text leaf: holds font, text and color, draws nothing.
package org.corebounce.lib3d2.leaf;

import java.awt.Font;

import org.corebounce.lib3d2.C3DColor;
import org.corebounce.lib3d2.C3DLeaf;

public class C3DText extends C3DLeaf {
	public enum Size {
		NORMAL(12);

		final int points;

		Size(int points) {
			this.points = points;
		}
	}

	public final Font font;
	public final C3DColor color;
	private String text;

	public C3DText(Font font, String text, C3DColor color) {
		super("text");
		this.font = font;
		this.text = text;
		this.color = color;
	}

	public static Font getFont(Size size) {
		return new Font(Font.SANS_SERIF, Font.PLAIN, size.points);
	}

	public void setText(String text) {
		this.text = text;
	}
}
