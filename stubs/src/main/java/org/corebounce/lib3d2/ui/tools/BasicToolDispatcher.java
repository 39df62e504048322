// Plain stand-in for the outside 3D library's tool dispatcher: turns the canvas's mouse events into the tool's move / begin / drag / end / exit.
package org.corebounce.lib3d2.ui.tools;

import org.corebounce.lib3d2.C3DOnscreen;
import org.corebounce.ui.hid.ITarget;
import org.corebounce.ui.hid.UIVector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class BasicToolDispatcher {
	private AbstractTool<?> tool;
	private ITarget.IToolOptions options = () -> false;
	/** Button 1 went down on the canvas and has not come up yet. */
	private boolean dragging;

	public BasicToolDispatcher(C3DOnscreen canvas) {
		canvas.addListener(SWT.MouseMove, this::mouseMove);
		canvas.addListener(SWT.MouseDown, this::mouseDown);
		canvas.addListener(SWT.MouseUp, this::mouseUp);
		canvas.addListener(SWT.MouseExit, e -> {
			if (takeOptions(e))
				tool.exit();
		});
	}

	public void setTool(AbstractTool<?> tool) {
		this.tool = tool;
		tool.td = this;
	}

	/** The options of the latest mouse event: alternative while Alt is held. */
	public ITarget.IToolOptions getOptions() {
		return options;
	}

	private void mouseMove(Event e) {
		if (!takeOptions(e))
			return;
		if (dragging)
			tool.drag(UIVector.fromSWT(e.x, e.y));
		else if ((e.stateMask & SWT.BUTTON_MASK) == 0)
			tool.move(UIVector.fromSWT(e.x, e.y));
	}

	private void mouseDown(Event e) {
		if (e.button != 1 || !takeOptions(e))
			return;
		dragging = true;
		tool.begin(UIVector.fromSWT(e.x, e.y));
	}

	private void mouseUp(Event e) {
		if (e.button != 1 || !takeOptions(e))
			return;
		dragging = false;
		tool.end(UIVector.fromSWT(e.x, e.y));
	}

	/** Keeps the event's options; false while there is no tool. */
	private boolean takeOptions(Event e) {
		boolean alternative = (e.stateMask & SWT.ALT) != 0;
		options = () -> alternative;
		return tool != null;
	}
}
