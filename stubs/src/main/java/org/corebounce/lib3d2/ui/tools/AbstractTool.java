// Plain stand-in for the outside 3D library's canvas tool: pointer hooks that do nothing, and the dispatcher for the current options.
package org.corebounce.lib3d2.ui.tools;

import org.corebounce.ui.hid.UIVector;

/** T is the tool's model type; the stand-in does not use it. */
public abstract class AbstractTool<T> {
	/** Set by BasicToolDispatcher.setTool; gives the options of the current pointer event. */
	protected BasicToolDispatcher td;
	private String id;
	private String name;

	public void configure(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The pointer moved with no button held; true when the tool handled it. */
	public boolean move(UIVector pos) {
		return false;
	}

	/** Button 1 went down; true when the tool handled it. */
	public boolean begin(UIVector pos) {
		return false;
	}

	/** The pointer moved with button 1 held. */
	public void drag(UIVector pos) {
	}

	/** Button 1 went up. */
	public void end(UIVector pos) {
	}

	/** The pointer left the canvas. */
	public void exit() {
	}
}
