// Working replacement for the outside rcp.Log: a plug-in's log, with an error dialog for severe errors.
package org.corebounce.rcp;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

public final class Log {
	private final Plugin plugin;

	private Log(Plugin plugin) {
		this.plugin = plugin;
	}

	public static Log get(Plugin plugin) {
		return new Log(plugin);
	}

	/** Logs the error and shows it in an error dialog on the display thread. */
	public void severe(String msg, Throwable t) {
		final IStatus status = log(msg, t);
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		display.asyncExec(() -> ErrorDialog.openError(display.getActiveShell(), null, msg, status));
	}

	public void severeNoDialog(Throwable t) {
		log(t.getMessage(), t);
	}

	private IStatus log(String msg, Throwable t) {
		String id = plugin.getBundle() != null ? plugin.getBundle().getSymbolicName() : getClass().getName();
		IStatus status = new Status(IStatus.ERROR, id, String.valueOf(msg), t);
		if (plugin.getBundle() != null)
			plugin.getLog().log(status);
		else
			t.printStackTrace();
		return status;
	}
}
