// Working replacement for the outside ui.ResizableTitleAreaDialog: a resizable TitleAreaDialog opening at its default size.
package org.corebounce.ui;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class ResizableTitleAreaDialog extends TitleAreaDialog {
	public ResizableTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/** The size the dialog opens with; by default the size its contents need. */
	protected Point getDefaultSize() {
		return super.getInitialSize();
	}

	@Override
	protected Point getInitialSize() {
		return getDefaultSize();
	}
}
