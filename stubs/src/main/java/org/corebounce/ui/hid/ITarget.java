// Working replacement for the outside hid.ITarget: what a tool is told about the pointer gesture.
package org.corebounce.ui.hid;

public interface ITarget {
	interface IToolOptions {
		/** Alt is held: a split snaps to the snap history. */
		boolean isAlternative();
	}
}
