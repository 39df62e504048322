// Working replacement for the outside video.IFrameSource: a source of frames, such as an image file.
package org.corebounce.video;

import java.io.IOException;

public interface IFrameSource extends AutoCloseable {
	/** The frame at pos, 0..1 through the source; a still image has one frame. */
	Frame getFrame(float pos) throws IOException;

	@Override
	void close();
}
