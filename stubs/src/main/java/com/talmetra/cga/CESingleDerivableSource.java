// Plain stand-in for the 3D city host's shape: holds the name, start rule, faces, model, layer and derivables it is given.
package com.talmetra.cga;

import java.util.List;

import org.corebounce.lib3d2.buffers.C3DBufferGeometry;
import org.eclipse.core.resources.IFile;

import com.esri.prt.clients.ce.IDerivable;
import com.talmetra.cemodel.CEModel;

public class CESingleDerivableSource {
	/** A derivable that holds the start rule and rule base set on it. */
	public static class Derivable implements IDerivable {
		private String startRule;
		private String ruleBase;

		@Override
		public void setStartRule(String startRule) {
			this.startRule = startRule;
		}

		@Override
		public void setRuleBase(String ruleBase) {
			this.ruleBase = ruleBase;
		}

		public String getStartRule() {
			return startRule;
		}

		public String getRuleBase() {
			return ruleBase;
		}
	}

	private final CEModel model;
	private final Object layer;
	private final String name;
	private final String startRule;
	private final List<C3DBufferGeometry.Face> faces;
	private final IDerivable[] derivables;

	/**
	 * faces is held as given, so faces made afterwards with this shape as container can be added
	 * to it.
	 */
	public CESingleDerivableSource(CEModel model, Object layer, String name, String startRule,
			List<C3DBufferGeometry.Face> faces, IDerivable... derivables) {
		this.model = model;
		this.layer = layer;
		this.name = name;
		this.startRule = startRule;
		this.faces = faces;
		this.derivables = derivables;
	}

	public CEModel getModel() {
		return model;
	}

	public Object getLayer() {
		return layer;
	}

	public String getName() {
		return name;
	}

	public String getStartRule() {
		return startRule;
	}

	public int getFaceCount() {
		return faces.size();
	}

	public C3DBufferGeometry.Face getFace(int index) {
		return faces.get(index);
	}

	/** The shape's derivables; the flag makes no difference here. */
	public IDerivable[] getDerivables(boolean b) {
		return derivables;
	}

	/** The rule base string naming file: its full workspace path. */
	public String toString(IFile file) {
		return file.getFullPath().toString();
	}
}
