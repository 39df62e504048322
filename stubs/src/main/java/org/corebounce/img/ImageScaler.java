// Working replacement for the outside img.ImageScaler: scales an image with Java2D.
package org.corebounce.img;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class ImageScaler {
	/** The image scaled to w x h with the given interpolation hint (at least one pixel each way). */
	public static BufferedImage getScaledInstance(BufferedImage image, int w, int h, Object hint, boolean higherQuality) {
		BufferedImage result = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
		if (higherQuality)
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(image, 0, 0, result.getWidth(), result.getHeight(), null);
		g.dispose();
		return result;
	}
}
