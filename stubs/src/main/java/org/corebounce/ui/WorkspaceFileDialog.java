// Working replacement for the outside workspace file dialog: picks a workspace file (OPEN) or names one, maybe new (SAVE).
package org.corebounce.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WorkspaceFileDialog extends Dialog {
	private final boolean save;
	private final String title;
	private final IContainer root;
	private final IFile initial;
	private final String[] extensions;
	private TreeViewer viewer;
	private Text name;
	private IResource result;

	/** style: SWT.OPEN or SWT.SAVE (with SWT.SINGLE); extensions without dots, null for all files. */
	public WorkspaceFileDialog(Shell shell, int style, String title, IContainer root, IFile initial, String[] extensions) {
		super(shell);
		this.save = (style & SWT.SAVE) != 0;
		this.title = title;
		this.root = root;
		this.initial = initial;
		this.extensions = extensions;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		viewer = new TreeViewer(area, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 400;
		data.heightHint = 300;
		viewer.getControl().setLayoutData(data);
		ResourceTree.configure(viewer, extensions);
		viewer.setInput(root);
		if (save) {
			name = new Text(area, SWT.SINGLE | SWT.BORDER);
			name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			if (initial != null)
				name.setText(initial.getName());
			name.addModifyListener(e -> update());
		}
		IResource start = initial == null ? null : save ? initial.getParent() : initial;
		if (start != null && start.exists())
			viewer.setSelection(new StructuredSelection(start), true);
		viewer.addSelectionChangedListener(e -> {
			if (save && selected() instanceof IFile file)
				name.setText(file.getName());
			update();
		});
		viewer.addDoubleClickListener(e -> {
			if (result != null)
				okPressed();
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		update();
	}

	/** The chosen file after OK: an existing IFile for OPEN, a file handle (maybe not existing) for SAVE. */
	public IResource getSingleResult() {
		return getReturnCode() == OK ? result : null;
	}

	private Object selected() {
		return viewer.getStructuredSelection().getFirstElement();
	}

	private void update() {
		result = save ? target() : selected() instanceof IFile file ? file : null;
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null)
			ok.setEnabled(result != null);
	}

	/** The file of the typed name in the selected folder (or the selected file's folder). */
	private IFile target() {
		Object selected = selected();
		IContainer folder = selected instanceof IFile file ? file.getParent() : selected instanceof IContainer c ? c : null;
		String fileName = name.getText().trim();
		if (folder == null || folder instanceof IWorkspaceRoot
				|| !ResourcesPlugin.getWorkspace().validateName(fileName, IResource.FILE).isOK())
			return null;
		if (new Path(fileName).getFileExtension() == null && extensions != null && extensions.length > 0)
			fileName += "." + extensions[0];
		return folder.getFile(new Path(fileName));
	}
}
