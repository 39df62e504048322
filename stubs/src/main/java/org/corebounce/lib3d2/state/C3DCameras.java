// Plain stand-in for the outside 3D library's cameras: a camera is a state with setters; one perspective default.
package org.corebounce.lib3d2.state;

import org.corebounce.lib3d2.preferences.C3DDefaultPreferences;

public final class C3DCameras {
	public enum Defaults {
		Perspective;

		public C3DCameraState getState() {
			return new C3DCameraState(null, name());
		}
	}

	/** A camera starting as a copy of state; set(...) takes over another state or camera. */
	public static class Camera extends C3DCameraState {
		public final C3DDefaultPreferences preferences;

		public Camera(C3DDefaultPreferences preferences, C3DCameraState state) {
			super(state.owner, state.name);
			this.preferences = preferences;
			set(state);
		}

		public void setPerspective(boolean perspective) {
			this.perspective = perspective;
		}

		public void setAngleOfView(float angleOfView) {
			this.angleOfView = angleOfView;
		}
	}
}
