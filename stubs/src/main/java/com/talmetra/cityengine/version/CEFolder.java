// Plain stand-in for the 3D city host's project folders: the current project and its assets and rules folders.
package com.talmetra.cityengine.version;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public enum CEFolder {
	ASSETS("assets"), RULES("rules");

	public final String folderName;

	CEFolder(String folderName) {
		this.folderName = folderName;
	}

	/**
	 * The workspace project named by the system property ce.project (default facades), created
	 * over the folder of that name in the workspace directory and opened on first use, with its
	 * assets and rules folders.
	 */
	public static synchronized IProject getCurrentProject() {
		String name = System.getProperty("ce.project", "facades");
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		NullProgressMonitor monitor = new NullProgressMonitor();
		try {
			if (!project.exists()) {
				IProjectDescription description = workspace.newProjectDescription(name);
				description.setLocation(workspace.getRoot().getLocation().append(name));
				project.create(description, monitor);
			}
			if (!project.isOpen())
				project.open(monitor);
			for (CEFolder f : values()) {
				IFolder folder = project.getFolder(f.folderName);
				if (!folder.exists())
					folder.create(true, true, monitor);
			}
		} catch (CoreException e) {
			throw new IllegalStateException("Cannot set up project " + name, e);
		}
		return project;
	}
}
