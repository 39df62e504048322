/*
 * Hosts an Eclipse view, tied to the CityEngine model editor, that renders a 3D scene driven by a
 * FacadeTool. createPartControlInternal builds the scene, canvas and tool dispatcher, and
 * registers the tool as a workbench post-selection listener. It also fills the toolbar and sets up
 * shared Tile data, the view context and undo/redo; disposeInternal removes the listener and
 * releases the Tile data. Each algorithm extension gets a toolbar button whose AlgoDialog is
 * created once per algorithm id and reused. The tile factory is exposed to IFacadeView callers
 * through getFactory.
 */
package com.talmetra.cityengine.facadewizard.views;

import com.talmetra.ceui.editors.CEModelEditor;
import com.talmetra.cityengine.facadewizard.Activator;
import com.talmetra.cityengine.facadewizard.I18N;
import com.talmetra.cityengine.facadewizard.IImageKeys;
import com.talmetra.cityengine.facadewizard.algos.AbstractAlgo;
import com.talmetra.cityengine.facadewizard.algos.ITileFactory;
import com.talmetra.cityengine.facadewizard.ui.AlgoDialog;
import com.talmetra.cityengine.facadewizard.ui.FacadeTool;
import com.talmetra.cityengine.facadewizard.ui.IFacadeView;
import com.talmetra.cityengine.facadewizard.ui.Tile;
import com.talmetra.cityengine.facadewizard.ui.TileFactoryExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.corebounce.editors.EditorAssociatedView;
import org.corebounce.lib3d2.C3DContext.Flag;
import org.corebounce.lib3d2.C3DLeaf;
import org.corebounce.lib3d2.C3DOnscreen;
import org.corebounce.lib3d2.C3DScene;
import org.corebounce.lib3d2.preferences.C3DWorkspacePreferences;
import org.corebounce.lib3d2.ui.RenderModeActions;
import org.corebounce.lib3d2.ui.tools.BasicToolDispatcher;
import org.corebounce.rcp.IDUtilities;
import org.corebounce.swt.ImageRegistry;
import org.corebounce.ui.SiteUtilities;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;

public class FacadeView extends EditorAssociatedView implements IFacadeView {
	private static final String CONTEXT_ID = "com.talmetra.cityengine.facadewizard.context";

	public static final String ID = IDUtilities.id(FacadeView.class);

	/**
	 * Canvas render flags: unlit and textured, with axes, compass, grid, gizmos, shadows, SSAO and
	 * isolation off, and the simple and developer settings menu groups shown.
	 */
	private static final Flag[] DEFAULT_FLAGS = {
			Flag.LIGHT_OFF, Flag.TEXTURED,
			Flag.AXES_OFF, Flag.COMPASS_OFF, Flag.GRID_OFF,
			Flag.GIZMOS_OFF, Flag.SHADOWS_OFF, Flag.SSAO_OFF,
			Flag.ISOLATE_OFF, Flag.VIEW_SETTINGS_MENU_ON,
			Flag.SETTINGS_MENU_GROUP_SIMPLE_ON, Flag.SETTINGS_MENU_GROUP_DEV_ON
	};

	private C3DScene scene;
	private C3DOnscreen canvas;
	private FacadeTool tool;

	public TileFactoryExt factory = new TileFactoryExt();
	/**
	 * Filled lazily by the toolbar run actions via computeIfAbsent, so repeated presses for one
	 * algorithm id reopen the same dialog instead of building a new one.
	 */
	Map<String, AlgoDialog> algo2dialog = new HashMap<String, AlgoDialog>();


	public FacadeView() {
		// Associates the view with the model editor id, the editor type that setActivePart later
		// casts the active part to.
		super(new String[] { "com.talmetra.cityengine.editors.editor.cEModel" });
	}

	protected void createPartControlInternal(final Composite composite) {
		composite.setLayout(new FillLayout());

		this.scene = new C3DScene(FacadeView.DEFAULT_FLAGS);
		this.scene.createUnits();
		this.canvas = new C3DOnscreen(composite, SWT.NULL, this.scene, true,
				new C3DWorkspacePreferences(Activator.getDefault()));

		BasicToolDispatcher dispatcher = new BasicToolDispatcher(this.canvas);
		this.tool = new FacadeTool(this.canvas);
		this.tool.configure("facadeTool", "facadeTool");
		dispatcher.setTool(this.tool);
		this.canvas.setToolDispatcher(dispatcher);

		// The tool root must join the scene before the leaf scan below, otherwise its leaves would
		// not be handed to the render context.
		this.scene.getSceneRoot().add(this.tool.getRoot());

		// Clearing first leaves the context holding exactly the leaves currently found under the
		// scene root.
		this.canvas.getC3DContext().clearObjects();
		ArrayList<C3DLeaf> objects = new ArrayList<>();
		this.scene.getSceneRoot().deepFindLeafs(objects);
		this.canvas.getC3DContext().addObjects(objects);

		this.canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Registered here and removed in disposeInternal; the tool receives post-selection events
		// from the whole workbench window.
		getSite().getWorkbenchWindow().getSelectionService()
				.addPostSelectionListener(this.tool);

		final IToolBarManager toolBarManager = getViewSite().getActionBars()
				.getToolBarManager();
		// Toolbar order is tool pre-view actions, then the camera and frame render-mode actions,
		// then tool post-view actions, then one run button per algorithm.
		this.tool.addPreViewActions(toolBarManager);
		RenderModeActions actions = RenderModeActions.create(getViewSite(),
				this.canvas, true, ImageRegistry.getPluginImageDescriptor(
						org.corebounce.lib3d2.Activator.ID,
						"/icons/CE-facadeWizard-camera.svg"),
				ImageRegistry.getPluginImageDescriptor(
						org.corebounce.lib3d2.Activator.ID,
						"/icons/CE-facadeWizard-frameView.svg"));
		actions.fillToolBar(getViewSite().getActionBars().getToolBarManager());
		this.tool.addPostViewActions(toolBarManager, actions);
		for (final AbstractAlgo algo : FacadeTool.algos.getExtensions())
			toolBarManager.add(new FacadeTool.FacadeToolAction(algo.getId(), ImageRegistry.getPluginImageDescriptor(Activator.ID, IImageKeys.RUN), IAction.AS_PUSH_BUTTON) {
				public void run() {
					algo2dialog.computeIfAbsent(algo.getId(), id -> new AlgoDialog(FacadeView.this, algo)).open();
				}
			});
		
		// Shared Tile data is set up when the view is created and released in disposeInternal.
		Tile.initStaticData();
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext(CONTEXT_ID);
		// Binds undo/redo to the tool's undo context until setActivePart binds it to an active
		// editor's model.
		SiteUtilities.addUndoRedo(getViewSite(), FacadeTool.getUndoContext());
	}

	@Override
	public void disposeInternal() {
		// Mirrors the registration in createPartControlInternal so the disposed tool stops
		// receiving selection events.
		getSite().getWorkbenchWindow().getSelectionService()
				.removePostSelectionListener(this.tool);
		Tile.disposeStaticData();
		super.disposeInternal();
	}

	protected void setActivePart(IWorkbenchPart part) {
		if (part != null) {
			// The cast relies on the view being associated only with the model editor id given in
			// the constructor.
			CEModelEditor modelEditor = (CEModelEditor)part;
			SiteUtilities.addUndoRedo(getViewSite(), modelEditor.getModel());
			// Refreshes the action bars so the newly bound undo/redo handlers take effect in the
			// view.
			getViewSite().getActionBars().updateActionBars();
		}
	}

	protected boolean shareEditorSelectionProvider() {
		// The view keeps its own selection handling rather than sharing the editor's selection
		// provider.
		return false;
	}

	public void setFocus() {
		this.canvas.setFocus();
	}

	public FacadeTool getFacadeTool() {
		return this.tool;
	}

	@Override
	public ITileFactory getFactory() {
		return this.factory;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		// Both init overloads set the same localized part name after the superclass has
		// initialized the site.
		super.init(site);
		this.setPartName(I18N.FACADE_WIZARD_BETA2.value());
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		this.setPartName(I18N.FACADE_WIZARD_BETA2.value());
	}
}
