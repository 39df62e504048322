// Plain stand-in for the outside 3D library's render-mode toolbar: Textured / Shaded / Wireframe toggles and Frame All, which only redraw.
package org.corebounce.lib3d2.ui;

import java.util.ArrayList;
import java.util.List;

import org.corebounce.lib3d2.C3DOnscreen;
import org.corebounce.threads.Exec;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewSite;

public final class RenderModeActions {
	/** Fits the view to the scene; the stand-in only redraws. */
	public final class FrameActions {
		public void frameAll() {
			canvas.doRedraw(Exec.ASYNC);
		}
	}

	private final C3DOnscreen canvas;
	private final ImageDescriptor frameImage;
	private final FrameActions frameActions = new FrameActions();
	private final List<Action> modes = new ArrayList<>();

	private RenderModeActions(C3DOnscreen canvas, ImageDescriptor frameImage) {
		this.canvas = canvas;
		this.frameImage = frameImage;
	}

	/** The site, the flag and the camera image only matter to the real toolbar. */
	public static RenderModeActions create(IViewSite site, C3DOnscreen canvas, boolean b, ImageDescriptor cameraImage, ImageDescriptor frameImage) {
		return new RenderModeActions(canvas, frameImage);
	}

	public FrameActions getFrameActions() {
		return frameActions;
	}

	/** Adds the three render modes (one checked at a time, Textured first) and Frame All. */
	public void fillToolBar(IToolBarManager toolBar) {
		for (String name : new String[] { "Textured", "Shaded", "Wireframe" }) {
			Action mode = new Action(name, IAction.AS_CHECK_BOX) {
				@Override
				public void run() {
					for (Action other : modes)
						other.setChecked(other == this);
					canvas.doRedraw(Exec.ASYNC);
				}
			};
			mode.setToolTipText(name);
			mode.setChecked(modes.isEmpty());
			modes.add(mode);
			toolBar.add(mode);
		}
		Action frameAll = new Action("Frame All", frameImage) {
			@Override
			public void run() {
				frameActions.frameAll();
			}
		};
		frameAll.setToolTipText("Frame All");
		toolBar.add(frameAll);
	}
}
