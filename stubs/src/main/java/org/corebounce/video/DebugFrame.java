// Working replacement for the outside video.DebugFrame: a named frame kept for debugging.
package org.corebounce.video;

public class DebugFrame {
	public final Frame frame;
	public final String name;

	public DebugFrame(Frame frame, String name) {
		this.frame = frame;
		this.name = name;
	}
}
