// Plain stand-in for the 3D city host's scene model: an undo context with a selection, an attribute map and a change core.
package com.talmetra.cemodel;

import java.util.ArrayList;
import java.util.List;

import org.corebounce.adapters.ChangeCore;
import org.eclipse.core.commands.operations.IUndoContext;

public class CEModel implements IUndoContext {
	/** The scene's selection; nothing selects anything here unless a caller adds to the list. */
	public static class SelectionProvider {
		private final List<Object> selected = new ArrayList<>();

		public List<Object> getSelectedObjects() {
			return selected;
		}
	}

	private final SelectionProvider selectionProvider = new SelectionProvider();
	private final CEObjectAttributeMap attributeMap = new CEObjectAttributeMap();
	private final ChangeCore changeCore = new ChangeCore();

	public SelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public CEObjectAttributeMap getAttributeMap() {
		return attributeMap;
	}

	public ChangeCore getChangeCore() {
		return changeCore;
	}

	@Override
	public String getLabel() {
		return "Scene";
	}

	@Override
	public boolean matches(IUndoContext context) {
		return context == this;
	}
}
