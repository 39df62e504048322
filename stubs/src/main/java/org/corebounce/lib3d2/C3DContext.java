// Plain stand-in for the outside 3D library's render context: holds camera, colors and objects; maps the canvas onto the plane z = 0.
package org.corebounce.lib3d2;

import com.esri.renderer.IRenderer;
import com.esri.renderer.RendererHelper;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL4;

import org.corebounce.lib3d2.preferences.C3DDefaultPreferences;
import org.corebounce.lib3d2.state.C3DCameras;
import org.corebounce.math.Vector3Df;
import org.corebounce.ui.hid.UIVector;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public final class C3DContext {
	public enum Flag {
		LIGHT_OFF, TEXTURED, AXES_OFF, COMPASS_OFF, GRID_OFF, GIZMOS_OFF, SHADOWS_OFF, SSAO_OFF,
		ISOLATE_OFF, VIEW_SETTINGS_MENU_ON, SETTINGS_MENU_GROUP_SIMPLE_ON, SETTINGS_MENU_GROUP_DEV_ON
	}

	/** The size in pixels of the next snapshot. */
	public static class SnapshotSettings {
		public final Point size;

		public SnapshotSettings(Point size) {
			this.size = size;
		}
	}

	/** Always textured; uniforms are accepted and change nothing. */
	private static final IRenderer RENDERER = new IRenderer() {
		public Mode getUiMode(IImmutableState state) {
			return Mode.M_TEXTURED;
		}

		public IImmutableState setUniforms(IImmutableState state, RendererHelper.ParameterHelper parameters) {
			return state;
		}
	};

	public C3DColor backgroundColor = C3DColor.BLACK;
	public C3DColor wireframeSelColor = C3DColor.YELLOW;

	private final C3DOnscreen canvas;
	private final List<Object> objects = new ArrayList<>();
	private C3DCameras.Camera camera = new C3DCameras.Camera(new C3DDefaultPreferences("default"), C3DCameras.Defaults.Perspective.getState());

	C3DContext(C3DOnscreen canvas) {
		this.canvas = canvas;
	}

	/**
	 * The canvas seen orthographically on the plane z = 0: x and y in -0.5..0.5, y up. The normal
	 * and distance of the plane are not used. Null while the canvas has no size.
	 */
	public Vector3Df mapToRenderCoordinatesPlanar(UIVector pos, Vector3Df normal, float d) {
		Rectangle area = canvas.getClientArea();
		if (area.width == 0 || area.height == 0)
			return null;
		return new Vector3Df((float) pos.x / area.width - 0.5f, 0.5f - (float) pos.y / area.height, 0);
	}

	public void clearObjects() {
		objects.clear();
	}

	public void addObjects(List<?> objects) {
		this.objects.addAll(objects);
	}

	public C3DCameras.Camera getCamera() {
		return camera;
	}

	public void setCamera(C3DCameras.Camera camera) {
		this.camera = camera;
	}

	public IRenderer getRenderer() {
		return RENDERER;
	}

	public IRenderer.IImmutableState setLineStippleShader(GL4 gl, IRenderer.IImmutableState state, int factor, int pattern, float width, boolean b) {
		return state;
	}

	public IRenderer.IImmutableState setThickLinesShader(GL4 gl, IRenderer.IImmutableState state, float width, boolean b) {
		return state;
	}
}
