// Working replacement for the outside video.StillFrameSource: a frame source over one image file.
package org.corebounce.video;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

public class StillFrameSource implements IFrameSource {
	private final File file;

	StillFrameSource(File file) {
		this.file = file;
	}

	/** The file extensions of the image types ImageIO reads. */
	public static String[] getPixmapExtensions() {
		return Arrays.stream(ImageIO.getReaderFileSuffixes()).map(s -> s.toLowerCase(Locale.ROOT)).distinct().toArray(String[]::new);
	}

	@Override
	public Frame getFrame(float pos) throws IOException {
		BufferedImage image = ImageIO.read(file);
		if (image == null)
			throw new IOException("Not a readable image: " + file);
		return Frame.newFrame(image);
	}

	@Override
	public void close() {
	}
}
