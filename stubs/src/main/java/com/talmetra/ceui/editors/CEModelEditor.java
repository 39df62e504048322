// Plain stand-in for the 3D city host's scene editor: no scene editor is ever open here.
package com.talmetra.ceui.editors;

import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;

public class CEModelEditor {
	/** The active scene editor; always null, as none is open. */
	public static CEModelEditor getCurrentCEEditor() {
		return null;
	}

	public CEModel getModel() {
		return CEModelProvider.getDefault().getCurrentModel();
	}
}
