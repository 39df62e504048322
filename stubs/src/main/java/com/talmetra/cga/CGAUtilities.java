// Plain stand-in for the 3D city host's rule utilities: no derivation happens here.
package com.talmetra.cga;

import org.corebounce.threads.Exec;

import com.esri.prt.clients.ce.IDerivable;

public final class CGAUtilities {
	/** Would regenerate the models of the derivables; does nothing here. */
	public static void deriveMultiple(Exec exec, IDerivable[] derivables) {
	}
}
