/*
 * Starts the workbench on a new display with the application's advisor, and returns EXIT_RESTART
 * when the workbench asks for a restart and EXIT_OK otherwise.
 */
package com.talmetra.cityengine.facadewizard;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the workbench and returns its exit code.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			return PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor()) == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			// The display is disposed in finally, so it is released even when the workbench
			// throws.
			display.dispose();
		}
	}

	public void stop() {
	}
}
