// Working replacement for the outside adapters.DoubleAdapter: binds a model number to text fields.
package org.corebounce.adapters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

public abstract class DoubleAdapter {
	protected abstract Double getFromModel();

	protected abstract void setModelTo(Double value);

	public double get() {
		return getFromModel();
	}

	/** The field shows the model's value and writes each edit that parses as a number back. */
	public void register(Text text) {
		text.setText(String.valueOf(get()));
		text.addListener(SWT.Modify, e -> {
			try {
				setModelTo(Double.valueOf(text.getText().trim()));
			} catch (NumberFormatException ex) {
				// keeps the last valid value
			}
		});
	}
}
