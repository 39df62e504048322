// Working replacement helper: sets up a TreeViewer over workspace containers and files (shared by the file dialog and the resource view).
package org.corebounce.ui;

import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public final class ResourceTree {
	/**
	 * Shows an IContainer input's open projects, folders and files, files only with one of the
	 * extensions (any case; all when extensions is null); names starting with '.' are left out.
	 */
	public static void configure(TreeViewer viewer, String[] extensions) {
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object parent) {
				if (!(parent instanceof IContainer container) || !container.isAccessible())
					return new Object[0];
				try {
					return Arrays.stream(container.members())
							.filter(r -> !r.getName().startsWith(".") && (r instanceof IContainer || shows((IFile) r, extensions)))
							.toArray();
				} catch (CoreException e) {
					return new Object[0];
				}
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof IResource resource ? resource.getParent() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IResource) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				return PlatformUI.getWorkbench().getSharedImages()
						.getImage(element instanceof IContainer ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE);
			}
		});
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				return element instanceof IContainer ? 0 : 1;
			}
		});
	}

	private static boolean shows(IFile file, String[] extensions) {
		if (extensions == null)
			return true;
		String extension = file.getFileExtension();
		return extension != null && Arrays.stream(extensions).anyMatch(extension::equalsIgnoreCase);
	}
}
