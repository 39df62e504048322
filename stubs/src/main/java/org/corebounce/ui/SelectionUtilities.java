// Working replacement for the outside ui.SelectionUtilities: the elements of a selection event.
package org.corebounce.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public final class SelectionUtilities {
	/** The elements of a structured selection; none for any other selection. */
	public static Object[] elements(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		return selection instanceof IStructuredSelection structured ? structured.toArray() : new Object[0];
	}
}
