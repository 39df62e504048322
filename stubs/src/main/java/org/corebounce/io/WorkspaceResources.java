// Working replacement for the outside io.WorkspaceResources: workspace paths to files and back, and refresh.
package org.corebounce.io;

import java.io.File;

import org.corebounce.threads.Exec;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class WorkspaceResources {
	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/** The file at that workspace path ("/project/folder/name"); null for no path, or when mustExist and it does not exist. */
	public static IFile toIFile(String workspacePath, boolean mustExist) {
		if (workspacePath == null || workspacePath.isEmpty())
			return null;
		IFile file = getWorkspaceRoot().getFile(new Path(workspacePath));
		return mustExist && !file.exists() ? null : file;
	}

	/** The file's location in the file system, or null when it has none. */
	public static File toFile(IFile file) {
		IPath location = file.getLocation();
		return location == null ? null : location.toFile();
	}

	/** Refreshes the resource and everything below it from the file system, on the calling thread. */
	public static void refresh(IResource resource, Exec exec) throws CoreException {
		resource.refreshLocal(IResource.DEPTH_INFINITE, null);
	}
}
