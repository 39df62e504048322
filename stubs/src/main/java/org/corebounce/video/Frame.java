// Working replacement for the outside video.Frame: an image of dimI x dimJ pixels.
package org.corebounce.video;

import java.awt.image.BufferedImage;

public abstract class Frame {
	public final int dimI;
	public final int dimJ;

	protected Frame(int dimI, int dimJ) {
		this.dimI = dimI;
		this.dimJ = dimJ;
	}

	/** The pixel at (i, j) as ARGB. */
	public abstract int getARGB(int i, int j);

	public abstract void setARGB(int i, int j, int argb);

	public static Frame newFrame(BufferedImage image) {
		RGBA8Frame frame = new RGBA8Frame(image.getWidth(), image.getHeight(), 1);
		for (int j = 0; j < frame.dimJ; j++)
			for (int i = 0; i < frame.dimI; i++)
				frame.setARGB(i, j, image.getRGB(i, j));
		return frame;
	}

	public BufferedImage toBufferedImage() {
		BufferedImage image = new BufferedImage(dimI, dimJ, BufferedImage.TYPE_INT_ARGB);
		for (int j = 0; j < dimJ; j++)
			for (int i = 0; i < dimI; i++)
				image.setRGB(i, j, getARGB(i, j));
		return image;
	}

	public static void copyTo(Frame from, Frame to) {
		for (int j = 0; j < Math.min(from.dimJ, to.dimJ); j++)
			for (int i = 0; i < Math.min(from.dimI, to.dimI); i++)
				to.setARGB(i, j, from.getARGB(i, j));
	}
}
