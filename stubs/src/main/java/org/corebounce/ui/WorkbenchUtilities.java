// Working replacement for the outside ui.WorkbenchUtilities: the active window, page and shell, and views by id or class.
package org.corebounce.ui;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

public final class WorkbenchUtilities {
	/** The active workbench window, else the first one, else null (also when no workbench runs). */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null && workbench.getWorkbenchWindowCount() > 0)
			window = workbench.getWorkbenchWindows()[0];
		return window;
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static Shell getActiveShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : Display.getDefault().getActiveShell();
	}

	public static IViewDescriptor getViewDescriptor(String id) {
		return PlatformUI.getWorkbench().getViewRegistry().find(id);
	}

	/** The references of the active page's views with that id. */
	public static IViewReference[] getViews(String id) {
		IWorkbenchPage page = getActivePage();
		if (page == null)
			return new IViewReference[0];
		return Arrays.stream(page.getViewReferences()).filter(r -> id.equals(r.getId())).toArray(IViewReference[]::new);
	}

	/** The active page's view parts of that class; restore creates parts not yet created. */
	@SuppressWarnings("unchecked")
	public static <T> T[] getViews(Class<T> cls, boolean restore) {
		List<T> views = new ArrayList<>();
		IWorkbenchPage page = getActivePage();
		if (page != null)
			for (IViewReference reference : page.getViewReferences()) {
				IViewPart view = reference.getView(restore);
				if (cls.isInstance(view))
					views.add(cls.cast(view));
			}
		return views.toArray((T[]) Array.newInstance(cls, views.size()));
	}
}
