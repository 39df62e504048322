// Plain stand-in for the 3D city host's derivation context: a selectable wrapper of one derivable.
package com.talmetra.cga;

import com.esri.prt.clients.ce.IDerivable;

public class UIDerivationContext {
	private final IDerivable derivable;

	public UIDerivationContext(IDerivable derivable) {
		this.derivable = derivable;
	}

	public IDerivable getDerivable() {
		return derivable;
	}
}
