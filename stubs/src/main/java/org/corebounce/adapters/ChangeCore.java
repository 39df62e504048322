// Working replacement for the outside adapters.ChangeCore: a model's change notification hub.
package org.corebounce.adapters;

public class ChangeCore {
	public enum Change { PROPERTY_CHANGED }

	/** Tells the model's listeners that object on layer changed; nothing listens here. */
	public void change(Change change, Object layer, Object object) {
	}
}
