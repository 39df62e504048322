// Working replacement for the outside video.RGBA8Frame: 8 bit RGBA pixels, one plane per depth.
package org.corebounce.video;

public class RGBA8Frame extends Frame {
	public final byte[] pixels;

	public RGBA8Frame(int w, int h, int depth) {
		super(w, h);
		pixels = new byte[w * h * depth * 4];
	}

	@Override
	public int getARGB(int i, int j) {
		int p = (j * dimI + i) * 4;
		return (pixels[p + 3] & 0xFF) << 24 | (pixels[p] & 0xFF) << 16 | (pixels[p + 1] & 0xFF) << 8 | (pixels[p + 2] & 0xFF);
	}

	@Override
	public void setARGB(int i, int j, int argb) {
		int p = (j * dimI + i) * 4;
		pixels[p] = (byte) (argb >> 16);
		pixels[p + 1] = (byte) (argb >> 8);
		pixels[p + 2] = (byte) argb;
		pixels[p + 3] = (byte) (argb >> 24);
	}

	/** Adds the other frame's pixels to these, each channel clamped at 255. */
	public void add(RGBA8Frame frame) {
		for (int p = 0; p < Math.min(pixels.length, frame.pixels.length); p++)
			pixels[p] = (byte) Math.min(255, (pixels[p] & 0xFF) + (frame.pixels[p] & 0xFF));
	}
}
