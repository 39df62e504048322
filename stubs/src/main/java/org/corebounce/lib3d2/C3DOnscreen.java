// Plain stand-in for the outside 3D library's GL canvas: an SWT Canvas that draws nothing; grab writes the scene's texture image as PNG.
package org.corebounce.lib3d2;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.corebounce.img.ImageScaler;
import org.corebounce.lib3d2.attrib.C3DTexture;
import org.corebounce.lib3d2.preferences.C3DWorkspacePreferences;
import org.corebounce.lib3d2.ui.tools.BasicToolDispatcher;
import org.corebounce.threads.Exec;
import org.corebounce.video.Frame;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class C3DOnscreen extends Canvas {
	private final C3DScene scene;
	private final C3DContext context = new C3DContext(this);
	private BasicToolDispatcher dispatcher;
	private C3DContext.SnapshotSettings snapshot;

	/** The flag and the preferences only matter to a real renderer. */
	public C3DOnscreen(Composite parent, int style, C3DScene scene, boolean b, C3DWorkspacePreferences preferences) {
		super(parent, style);
		this.scene = scene;
	}

	public C3DContext getC3DContext() {
		return context;
	}

	public void setToolDispatcher(BasicToolDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/** Asks for a repaint on the display thread, waiting for it with SYNC. */
	public void doRedraw(Exec exec) {
		if (isDisposed())
			return;
		Runnable redraw = () -> {
			if (!isDisposed())
				redraw();
		};
		if (exec == Exec.SYNC)
			getDisplay().syncExec(redraw);
		else
			getDisplay().asyncExec(redraw);
	}

	public void setSnapshotSettings(C3DContext.SnapshotSettings snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * Writes the image of the scene's enabled texture, scaled to the snapshot size if one was
	 * set, to the grabber's file as PNG. Always at once, whatever exec says.
	 */
	public void grab(C3DFileGrabber grabber, Exec exec) throws IOException {
		Frame frame = findTexture(scene.getSceneRoot());
		if (frame == null)
			throw new IOException("No enabled texture to grab");
		BufferedImage image = frame.toBufferedImage();
		if (snapshot != null && snapshot.size.x > 0 && snapshot.size.y > 0)
			image = ImageScaler.getScaledInstance(image, snapshot.size.x, snapshot.size.y, RenderingHints.VALUE_INTERPOLATION_BILINEAR, false);
		File parent = grabber.file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		if (!ImageIO.write(image, "png", grabber.file))
			throw new IOException("No PNG writer for " + grabber.file);
	}

	private static Frame findTexture(C3DINode node) {
		if (node instanceof C3DTexture texture && texture.isEnabled() && texture.getTexture() != null)
			return texture.getTexture();
		for (C3DINode child : node.children) {
			Frame frame = findTexture(child);
			if (frame != null)
				return frame;
		}
		return null;
	}
}
