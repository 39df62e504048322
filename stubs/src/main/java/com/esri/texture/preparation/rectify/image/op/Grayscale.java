// Working replacement for the outside grayscale op: the luminance 0.299 R + 0.587 G + 0.114 B of an image, alpha kept.
package com.esri.texture.preparation.rectify.image.op;

import java.awt.image.BufferedImage;

public class Grayscale {
	private final BufferedImage in;
	private BufferedImage out;

	public Grayscale(BufferedImage in) {
		this.in = in;
	}

	public void execute() {
		out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < in.getHeight(); y++)
			for (int x = 0; x < in.getWidth(); x++) {
				int p = in.getRGB(x, y);
				int l = (int) Math.round(0.299 * (p >> 16 & 0xFF) + 0.587 * (p >> 8 & 0xFF) + 0.114 * (p & 0xFF));
				out.setRGB(x, y, p & 0xFF000000 | l << 16 | l << 8 | l);
			}
	}

	/** The gray image; null before execute. */
	public BufferedImage getOutImage() {
		return out;
	}
}
