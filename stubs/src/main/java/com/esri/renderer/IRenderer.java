// Plain stand-in for the outside renderer interface: render state handle, UI render mode and uniforms.
package com.esri.renderer;

public interface IRenderer {
	/** An opaque render state. */
	interface IImmutableState {
	}

	enum Mode {
		M_TEXTURED, M_SHADED, M_WIREFRAME
	}

	Mode getUiMode(IImmutableState state);

	/** The state with those uniforms set. */
	IImmutableState setUniforms(IImmutableState state, RendererHelper.ParameterHelper parameters);
}
