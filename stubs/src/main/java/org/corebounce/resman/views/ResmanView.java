// Working replacement for the outside resource manager view: a tree of the workspace projects, folders and files.
package org.corebounce.resman.views;

import org.corebounce.rcp.IDUtilities;
import org.corebounce.ui.ResourceTree;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

import com.talmetra.cityengine.version.CEFolder;

public class ResmanView extends ViewPart {
	public static final String ID = IDUtilities.id(ResmanView.class);

	private TreeViewer viewer;

	/** Refreshes the tree on the display thread after every workspace change. */
	private final IResourceChangeListener changeListener = event -> {
		Control control = viewer.getControl();
		if (!control.isDisposed())
			control.getDisplay().asyncExec(() -> {
				if (!control.isDisposed())
					viewer.refresh();
			});
	};

	@Override
	public void createPartControl(Composite parent) {
		CEFolder.getCurrentProject(); // makes sure the host's current project exists before the tree is filled
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		ResourceTree.configure(viewer, null);
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		viewer.expandToLevel(2);
		getSite().setSelectionProvider(viewer);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(changeListener, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(changeListener);
		super.dispose();
	}
}
