// Working replacement for the outside ui.SiteUtilities: binds a view's Undo/Redo actions to an undo context.
package org.corebounce.ui;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.operations.UndoRedoActionGroup;

public final class SiteUtilities {
	/** The group last set on each site, disposed when the site gets another context. */
	private static final Map<IViewSite, UndoRedoActionGroup> GROUPS = new WeakHashMap<>();

	/** Sets the workbench Undo and Redo global action handlers of the site to those of the context. */
	public static void addUndoRedo(IViewSite site, IUndoContext context) {
		UndoRedoActionGroup group = new UndoRedoActionGroup(site, context, true);
		group.fillActionBars(site.getActionBars());
		UndoRedoActionGroup old = GROUPS.put(site, group);
		if (old != null)
			old.dispose();
	}
}
