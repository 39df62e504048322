// Working replacement for the outside rcp.IDUtilities: derives plug-in, view and editor ids from classes.
package org.corebounce.rcp;

public final class IDUtilities {
	/**
	 * An Activator gives its package, the plug-in id. Any other class gives its package, its last
	 * camel-case word lower-cased and the rest with a lower-case first letter: FacadeView in
	 * a.b.views gives a.b.views.view.facade.
	 */
	public static String id(Class<?> cls) {
		String pkg = cls.getPackage().getName();
		String name = cls.getSimpleName();
		if (name.equals("Activator"))
			return pkg;
		int last = name.length() - 1;
		while (last > 0 && !Character.isUpperCase(name.charAt(last)))
			last--;
		String rest = name.substring(0, last);
		if (!rest.isEmpty())
			rest = Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
		return pkg + "." + name.substring(last).toLowerCase() + "." + rest;
	}
}
