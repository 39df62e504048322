// Working replacement for the outside video.FrameSourceSinkRegistry: opens a frame source for a file.
package org.corebounce.video;

import java.io.File;
import java.io.IOException;

public final class FrameSourceSinkRegistry {
	public static IFrameSource newSource(File file) throws IOException {
		if (!file.isFile())
			throw new IOException("No such file: " + file);
		return new StillFrameSource(file);
	}
}
