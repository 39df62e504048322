/*
 * Opens the value dialog without blocking and types into its text field, to check that OK is
 * enabled only for valid input and that getValue changes only with valid input.
 */
package com.talmetra.cityengine.facadewizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class SetValueDialogTest {

	/**
	 * Searches the widget tree depth-first for the first control of the given type. When text is
	 * given, a match must also be a Button with that label.
	 */
	private static <T> T find(Control c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText())))
			return type.cast(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void okIsEnabledOnlyForPositiveNumbers() {
		Shell shell = new Shell(Display.getDefault());
		try {
			SetValueDialog dialog = new SetValueDialog(shell, "Width", "Region width:", 30f);
			// Without blocking, open returns at once, so the test can edit the field while the
			// dialog is showing.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Text text = find(dialog.getShell(), Text.class, null);
			Button ok = find(dialog.getShell(), Button.class, IDialogConstants.OK_LABEL);
			// Zero, a negative number and non-numeric text each disable OK, and the value stays at
			// its initial 30.
			for (String bad : new String[] { "0", "-2", "abc" }) {
				text.setText(bad);
				assertFalse(bad, ok.isEnabled());
			}
			assertEquals(30f, dialog.getValue(), 0f);
			text.setText("12.5");
			assertTrue(ok.isEnabled());
			assertEquals(12.5f, dialog.getValue(), 0f);
			dialog.close();
		} finally {
			// The parent shell is disposed in finally, so it is cleaned up even when an assertion
			// fails.
			shell.dispose();
		}
	}
}
