// Working replacement for the outside ui.Managed: a holder of one widget with listener shortcuts.
package org.corebounce.ui;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class Managed<T extends Widget> {
	private final T widget;

	public Managed(T widget) {
		this.widget = widget;
	}

	public T get() {
		return widget;
	}

	/** Adds the listener to the widget, which must be a Text. */
	public void addModifyListener(ModifyListener listener) {
		((Text) widget).addModifyListener(listener);
	}
}
