// Working replacement for the outside editors.EditorAssociatedView: a view told when one of its editors becomes active.
package org.corebounce.editors;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

public abstract class EditorAssociatedView extends ViewPart {
	private final List<String> editorIds;
	private final IPartListener2 partListener = new IPartListener2() {
		@Override
		public void partActivated(IWorkbenchPartReference reference) {
			activated(reference.getPart(false));
		}
	};

	protected EditorAssociatedView(String[] editorIds) {
		this.editorIds = Arrays.asList(editorIds);
	}

	/** Creates the controls, then follows the page's active part (starting with the page's active editor). */
	@Override
	public void createPartControl(Composite parent) {
		createPartControlInternal(parent);
		getSite().getPage().addPartListener(partListener);
		activated(getSite().getPage().getActiveEditor());
	}

	protected abstract void createPartControlInternal(Composite parent);

	/** Called with the part when an editor with one of the ids becomes active. */
	protected abstract void setActivePart(IWorkbenchPart part);

	@Override
	public void dispose() {
		disposeInternal();
		super.dispose();
	}

	public void disposeInternal() {
		getSite().getPage().removePartListener(partListener);
	}

	private void activated(IWorkbenchPart part) {
		if (part != null && editorIds.contains(part.getSite().getId()))
			setActivePart(part);
	}
}
