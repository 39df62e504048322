// Working replacement for the outside adapters.BooleanAdapter: binds a model boolean to check buttons.
package org.corebounce.adapters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

public abstract class BooleanAdapter {
	protected abstract Boolean getFromModel();

	protected abstract void setModelTo(Boolean value);

	public boolean get() {
		return getFromModel();
	}

	/** The button shows the model's value and writes each change back. */
	public void register(Button button) {
		button.setSelection(get());
		button.addListener(SWT.Selection, e -> setModelTo(button.getSelection()));
	}
}
