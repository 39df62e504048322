// Working replacement for the outside ui.SWTUtilities: separator lines and cursors.
package org.corebounce.ui;

import java.util.HashMap;
import java.util.Map;

import org.corebounce.swt.ImageRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public final class SWTUtilities {
	/** Cursors made from bundle images, made once each and kept for the program's life. */
	private static final Map<String, Cursor> CURSORS = new HashMap<>();

	/** A horizontal separator spanning span columns of the parent's GridLayout. */
	public static Label hline(Composite parent, int span) {
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		return line;
	}

	/** The display's system cursor of that SWT.CURSOR_* style (not to be disposed). */
	public static Cursor getCursor(int style) {
		return Display.getDefault().getSystemCursor(style);
	}

	/** A cursor from the bundle's image with its hot spot at (x, y), or the arrow cursor when the image is absent. */
	public static Cursor getCursor(String bundleId, String path, int x, int y) {
		return CURSORS.computeIfAbsent(bundleId + ":" + path, key -> {
			ImageDescriptor descriptor = ImageRegistry.getPluginImageDescriptor(bundleId, path);
			ImageData data = descriptor == null ? null : descriptor.getImageData(100);
			return data == null ? getCursor(SWT.CURSOR_ARROW) : new Cursor(Display.getDefault(), data, x, y);
		});
	}
}
