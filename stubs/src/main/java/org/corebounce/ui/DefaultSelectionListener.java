// Working replacement for the outside ui.DefaultSelectionListener: an SWT SelectionListener whose methods do nothing until overridden.
package org.corebounce.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class DefaultSelectionListener implements SelectionListener {
	@Override
	public void widgetSelected(SelectionEvent e) {
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
