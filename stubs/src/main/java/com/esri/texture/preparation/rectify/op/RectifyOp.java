// Working replacement for the outside rectification op: warps a quad of an image projectively onto the whole output image.
package com.esri.texture.preparation.rectify.op;

import java.awt.image.BufferedImage;

public class RectifyOp {
	private boolean clip;
	// unit square (s, t) -> quad (u, v): u = (a s + b t + c) / (g s + h t + 1), v = (d s + e t + f) / (...)
	private double a = 1, b, c, d, e = 1, f, g, h;

	/** With clip, output pixels that map outside the source are transparent; otherwise the edge is repeated. */
	public void setClip(boolean clip) {
		this.clip = clip;
	}

	/**
	 * The quad's corners in unit texture coordinates (v up, 0 at the image bottom): lower-left,
	 * lower-right, upper-right, upper-left. They map to the corners of the output image.
	 */
	public void quadToUnitSquare(float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3) {
		double dx1 = u1 - u2, dx2 = u3 - u2, dx3 = u0 - u1 + u2 - u3;
		double dy1 = v1 - v2, dy2 = v3 - v2, dy3 = v0 - v1 + v2 - v3;
		double den = dx1 * dy2 - dx2 * dy1;
		if ((dx3 == 0 && dy3 == 0) || den == 0) {
			g = h = 0;
		} else {
			g = (dx3 * dy2 - dx2 * dy3) / den;
			h = (dx1 * dy3 - dx3 * dy1) / den;
		}
		a = u1 - u0 + g * u1;
		b = u3 - u0 + h * u3;
		c = u0;
		d = v1 - v0 + g * v1;
		e = v3 - v0 + h * v3;
		f = v0;
	}

	/** Warps the quad of src onto all of dst; a null dst gives a new ARGB image of src's size. */
	public BufferedImage filter(BufferedImage src, BufferedImage dst) {
		if (dst == null)
			dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
		int sw = src.getWidth(), sh = src.getHeight(), dw = dst.getWidth(), dh = dst.getHeight();
		for (int j = 0; j < dh; j++) {
			double t = 1 - (j + 0.5) / dh;
			for (int i = 0; i < dw; i++) {
				double s = (i + 0.5) / dw;
				double w = g * s + h * t + 1;
				double x = (a * s + b * t + c) / w * sw;
				double y = (1 - (d * s + e * t + f) / w) * sh;
				if (clip && (x < 0 || y < 0 || x > sw || y > sh))
					dst.setRGB(i, j, 0);
				else
					dst.setRGB(i, j, bilinear(src, x - 0.5, y - 0.5));
			}
		}
		return dst;
	}

	private static int bilinear(BufferedImage src, double x, double y) {
		int maxX = src.getWidth() - 1, maxY = src.getHeight() - 1;
		x = Math.max(0, Math.min(maxX, x));
		y = Math.max(0, Math.min(maxY, y));
		int x0 = (int) x, y0 = (int) y, x1 = Math.min(x0 + 1, maxX), y1 = Math.min(y0 + 1, maxY);
		double fx = x - x0, fy = y - y0;
		int p00 = src.getRGB(x0, y0), p10 = src.getRGB(x1, y0), p01 = src.getRGB(x0, y1), p11 = src.getRGB(x1, y1);
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			double top = (p00 >>> shift & 0xFF) * (1 - fx) + (p10 >>> shift & 0xFF) * fx;
			double bottom = (p01 >>> shift & 0xFF) * (1 - fx) + (p11 >>> shift & 0xFF) * fx;
			result |= (int) Math.round(top * (1 - fy) + bottom * fy) << shift;
		}
		return result;
	}
}
