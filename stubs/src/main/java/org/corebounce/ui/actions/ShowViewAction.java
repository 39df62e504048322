// Working replacement for the outside ui.actions.ShowViewAction: an action (and action-set delegate) that shows a view.
package org.corebounce.ui.actions;

import org.corebounce.ui.WorkbenchUtilities;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class ShowViewAction extends Action implements IWorkbenchWindowActionDelegate {
	private final String viewId;
	private IWorkbenchWindow window;

	public ShowViewAction(IWorkbenchWindow window, String viewId, String label) {
		super(label);
		this.window = window;
		this.viewId = viewId;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/** Shows the view on the active page of the window given (the active window when none was). */
	@Override
	public void run() {
		IWorkbenchWindow target = window != null ? window : WorkbenchUtilities.getActiveWorkbenchWindow();
		IWorkbenchPage page = target == null ? null : target.getActivePage();
		if (page == null)
			return;
		try {
			page.showView(viewId);
		} catch (PartInitException e) {
			ErrorDialog.openError(target.getShell(), getText(), e.getMessage(), e.getStatus());
		}
	}

	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
	}
}
