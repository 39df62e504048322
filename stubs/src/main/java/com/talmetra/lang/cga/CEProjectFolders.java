// Plain stand-in for the 3D city host's file resolution: workspace paths or names in a folder of the current project.
package com.talmetra.lang.cga;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

import com.talmetra.cityengine.version.CEFolder;

public final class CEProjectFolders {
	/**
	 * A name starting with "/" is a workspace path; any other lies in folder of the current
	 * project (editorOrProject is not consulted). With mustExist, a missing file gives null.
	 */
	public static IFile resolveFile(CEFolder folder, Object editorOrProject, String name, boolean mustExist) {
		IFile file = name.startsWith("/")
			? ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(name))
			: CEFolder.getCurrentProject().getFolder(folder.folderName).getFile(new Path(name));
		return mustExist && !file.exists() ? null : file;
	}
}
