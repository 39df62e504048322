/*
 * Eclipse UI plugin activator that keeps one static instance and a log bound to it. getDefault
 * returns that instance, and if it is called before any construction it prints a warning to stderr
 * and creates one.
 */
package com.talmetra.cityengine.facadewizard;

import org.corebounce.rcp.IDUtilities;
import org.corebounce.rcp.Log;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin {

	public static final String ID = IDUtilities.id(Activator.class);
	
	// shared instance
	private static Activator plugin;
	
	// activator specific functionality
	public Log log = Log.get(this);
	
	// constructors
	public Activator() {
		// The instance is stored first, so the getDefault call below finds it set and does not
		// build a second activator.
		setPlugin(this);
		getDefault();
	}
	
	private static void setPlugin(Activator plugin) {
		Activator.plugin = plugin;
	}
	
	public static Activator getDefault() {
		if (plugin == null) {
			System.err.println(Activator.class.getName()+".getDefault called before plugin initialization.");
			setPlugin(new Activator());
		}
		return plugin;
	}
}
