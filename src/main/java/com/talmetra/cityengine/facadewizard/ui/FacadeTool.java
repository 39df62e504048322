/*
 * Runs an interactive facade editor on a 3D canvas. It turns a selected face, a single-face shape
 * or an image file into a FacadeContext that holds a rectified texture frame and a root Tile. The
 * user then splits, repeats, moves and deepens tiles with the mouse. Mouse input arrives as move,
 * then begin, drag and end; each step maps the screen position into the unit facade square with
 * mapToFacade, picks a tile and changes the tile tree, and end commits an undo operation. The
 * field context is null while no facade is loaded, and most handlers return early in that case.
 * Saving writes a CGA rule file from the tile tree, splices per-face blocks when needed and
 * post-processes the text, and grabs the texture off the canvas through the Tiler leaf.
 */
package com.talmetra.cityengine.facadewizard.ui;

import com.esri.prt.clients.ce.IDerivable;
import com.esri.renderer.IRenderer;
import com.esri.renderer.RendererHelper;
import com.esri.renderer.tools.MatricesStack;
import com.esri.texture.preparation.rectify.image.op.Grayscale;
import com.esri.texture.preparation.rectify.op.RectifyOp;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.cemodel.CEModelUtilities;
import com.talmetra.cemodel.CEObjectAttributeMap;
import com.talmetra.ceui.editors.CEModelEditor;
import com.talmetra.cga.CESingleDerivableSource;
import com.talmetra.cga.CGAUtilities;
import com.talmetra.cga.UIDerivationContext;
import com.talmetra.cityengine.facadewizard.Activator;
import com.talmetra.cityengine.facadewizard.I18N;
import com.talmetra.cityengine.facadewizard.IImageKeys;
import com.talmetra.cityengine.facadewizard.algos.AbstractAlgo;
import com.talmetra.cityengine.facadewizard.views.FacadeView;
import com.talmetra.cityengine.version.CEFolder;
import com.talmetra.lang.cga.CEProjectFolders;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.media.opengl.GL4;

import org.corebounce.adapters.BooleanAdapter;
import org.corebounce.adapters.ChangeCore;
import org.corebounce.img.ImageScaler;
import org.corebounce.io.WorkspaceResources;
import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.lib3d2.C3DColor;
import org.corebounce.lib3d2.C3DContext;
import org.corebounce.lib3d2.C3DFileGrabber;
import org.corebounce.lib3d2.C3DINode;
import org.corebounce.lib3d2.C3DLeaf;
import org.corebounce.lib3d2.C3DOnscreen;
import org.corebounce.lib3d2.attrib.C3DDepthMode;
import org.corebounce.lib3d2.attrib.C3DLineStyle;
import org.corebounce.lib3d2.attrib.C3DTexture;
import org.corebounce.lib3d2.buffers.C3DBufferGeometry;
import org.corebounce.lib3d2.buffers.C3DVboBuilder;
import org.corebounce.lib3d2.leaf.C3DLine;
import org.corebounce.lib3d2.leaf.C3DText;
import org.corebounce.lib3d2.preferences.C3DDefaultPreferences;
import org.corebounce.lib3d2.state.C3DCameraState;
import org.corebounce.lib3d2.state.C3DCameras;
import org.corebounce.lib3d2.trans.C3DTransRotXYZScale;
import org.corebounce.lib3d2.trans.C3DTranslate;
import org.corebounce.lib3d2.trans.C3DViewportOriented;
import org.corebounce.lib3d2.ui.RenderModeActions;
import org.corebounce.lib3d2.ui.tools.AbstractTool;
import org.corebounce.math.MathUtilities;
import org.corebounce.math.Vector3Df;
import org.corebounce.operations.OperationManager;
import org.corebounce.rcp.ExtensionRegistry;
import org.corebounce.swt.ImageRegistry;
import org.corebounce.threads.Exec;
import org.corebounce.ui.DefaultSelectionListener;
import org.corebounce.ui.FileSaveDialogs;
import org.corebounce.ui.SWTUtilities;
import org.corebounce.ui.WorkbenchUtilities;
import org.corebounce.ui.WorkspaceFileDialog;
import org.corebounce.ui.hid.ITarget;
import org.corebounce.ui.hid.UIVector;
import org.corebounce.util.TextUtilities;
import org.corebounce.util.Version;
import org.corebounce.video.DebugFrame;
import org.corebounce.video.Frame;
import org.corebounce.video.FrameSourceSinkRegistry;
import org.corebounce.video.IFrameSource;
import org.corebounce.video.StillFrameSource;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Acts both as a canvas tool and as a workbench selection listener; selectionChanged only records
 * a selection it can handle, which enables the New action, while the toolbar and mouse handlers do
 * the editing.
 */
@SuppressWarnings("deprecation")
public final class FacadeTool extends AbstractTool<IUndoContext> implements ISelectionListener
{
	public static final float RENDER_ALPHA = 0.75f;

	/**
	 * Base for the toolbar push buttons; the tooltip always repeats the label, and a null image
	 * simply leaves the action without an image descriptor.
	 */
	public static abstract class FacadeToolAction extends Action {
	
		//-------------------------------------------------------------------------
		public FacadeToolAction(String text, ImageDescriptor image, int style) {
			super(text, style);
			setToolTipText(text);
			if(image!=null)
				setImageDescriptor(image);
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	 * split or repeat in x or y direction, or adjust the depth
	 */
	enum ToolMode {
		/**
		 * The declaration order matters, because nextMode and previousMode cycle by ordinal; split
		 * modes draw a blue guide line, repeat modes a red one and depth adjustment green.
		 */
		Y_SPLIT(I18N.Y_SPLIT.value(), C3DColor.BLUE, IImageKeys.Y_SPLIT),
		Y_REPEAT(I18N.Y_REPEAT.value(), C3DColor.RED, IImageKeys.Y_REPEAT),
		X_SPLIT(I18N.X_SPLIT.value(), C3DColor.BLUE, IImageKeys.X_SPLIT),
		X_REPEAT(I18N.X_REPEAT.value(), C3DColor.RED, IImageKeys.X_REPEAT),
		Z_ADJUST(I18N.Z_ADJUST.value(), C3DColor.GREEN, IImageKeys.Z_ADJUST);

		private String name;
		private C3DColor color;
		private String icon;
		//-------------------------------------------------------------------------
		ToolMode(String name, C3DColor color, String icon) {
			this.name = name;
			this.color = color;
			this.icon = icon;
		}

		public String getName() { return name; }

		public C3DColor getColor() { return color; }

		public String getIcon() { return icon; }

		//-------------------------------------------------------------------------
		public static ToolMode nextMode(ToolMode mode) {
			// Wraps at the end, so with five modes nextMode(Z_ADJUST) gives Y_SPLIT and
			// nextMode(Y_SPLIT) gives Y_REPEAT.
			ToolMode a[] = valuesro();
			return a[mode.ordinal()==(a.length-1) ? 0 : mode.ordinal()+1];
		}

		//-------------------------------------------------------------------------
		public static ToolMode previousMode(ToolMode mode) {
			// Wraps at the start, so previousMode(Y_SPLIT) gives Z_ADJUST.
			ToolMode a[] = valuesro();
			return a[mode.ordinal()==0 ? a.length-1 : mode.ordinal()-1];
		}

		//-------------------------------------------------------------------------
		private static ToolMode valuesro[];

		//-------------------------------------------------------------------------
		public static final ToolMode[] valuesro() {
			// values() returns a fresh copy on every call, so the array is cached once; callers
			// share it and must not write into it.
			if(valuesro==null)
				valuesro = values();
			return valuesro;
		}
	}

	//-------------------------------------------------------------------------
	private final class ToolAction extends Action {
	
		private ToolMode toolMode;
	
		//-------------------------------------------------------------------------
		ToolAction(ToolMode mode) {
			// Created as a check box, and run keeps exactly one of the tool actions checked so
			// that the group behaves like radio buttons.
			super(mode.getName(), Action.AS_CHECK_BOX);
			setToolTipText(mode.getName());
			setImageDescriptor(ImageRegistry.getPluginImageDescriptor(Activator.ID, mode.getIcon()));
			toolMode = mode;
		}

		//-------------------------------------------------------------------------
		ToolMode getToolMode() {
			return toolMode;
		}

		//-------------------------------------------------------------------------
		public void run() {
			// Unchecks every other tool action, makes this one's mode current, and refreshes the
			// info text and the view so the label matches the new mode.
			for(ToolAction action : toolActions)
				action.setChecked(action==this);
			FacadeTool.this.mode = toolMode;
			updateInfoText();
			redraw();
	    }
	}
	
	//-------------------------------------------------------------------------
	private static final UIVector MOVE_RANGE = UIVector.fromSWT(2, 2);
	/**
	 * Normal of the facade plane z = 0; mapToFacade intersects screen rays with this plane.
	 */
	private static final Vector3Df Z = new Vector3Df(0, 0, 1);

	/**
	 * These four actions are created in addPreViewActions, and updateActions dereferences them, so
	 * addPreViewActions has to run before any call to updateActions.
	 */
	private IAction newAction;
	private IAction openAction;
	private IAction saveAction;
	private IAction discardAction;

	/**
	 * The last single selected object that canHandle accepted, or the IFile chosen in openFacade;
	 * null keeps the New action disabled.
	 */
	private Object currentSelection;

	private List<ToolAction> toolActions = new ArrayList<>();
	private ToolMode mode = ToolMode.Y_SPLIT;

	/**
	 * Per-facade state, null when no facade is open; most handlers return early on null.
	 */
	FacadeContext context;
	/**
	 * Set from the context menu check item; when true, updateAll saves without a dialog and
	 * re-derives the selected shapes after every edit.
	 */
	private boolean immediate;
	/**
	 * Created on mouse press in begin and committed as an undo operation in end.
	 */
	private FacadeOperations.ModifyFacadeState state;

	private C3DOnscreen canvas;
	private RenderModeActions rma;

	/**
	 * Scene root; the facade subtree and the info text hang below it.
	 */
	private C3DDepthMode root = new C3DDepthMode(false);
	/**
	 * Shifts the unit facade by -0.5 in x and y so it is centred on the origin, and mapToFacade
	 * adds the 0.5 back; newFacade later sets its y scale to the facade aspect sy/sx.
	 */
	private C3DTransRotXYZScale trans = new C3DTransRotXYZScale(-0.5f, -0.5f, 0f, 0f, 0f, 0f, 1f, 1f, 1f);

	/**
	 * Stays disabled until a facade with a frame is loaded, so the Tiler below it then draws
	 * without a texture.
	 */
	private C3DTexture texture = new C3DTexture(C3DTexture.FilterMode.LINEAR_MIPMAP_NEAREST, C3DTexture.WrapMode.MIRRORED_REPEAT);
	
	private Tiler tiler = new Tiler();
	
	private C3DLineStyle lineStyle = new C3DLineStyle(1f, C3DLineStyle.WidthMode.ABSOLUTE);
	/**
	 * Guide line for the current mode; the code hides it by setting both end points to the origin
	 * rather than removing it.
	 */
	private C3DLine line = new C3DLine() {
		public C3DBoundingBox getLocalBoundingBox() {
			return null; // infinite
		}
	};

	/**
	 * Info text showing the mode, the cursor position in meters and, in Z mode, the tile depth;
	 * updateInfoText rewrites it.
	 */
	private C3DText text = new C3DText(C3DText.getFont(C3DText.Size.NORMAL), mode.getName(), C3DColor.BLACK);

	/**
	 * Unit-square coordinates of earlier X and Y splits, kept sorted so snap can find the nearest
	 * one with floor and ceiling; the context menu clears them.
	 */
	private NavigableSet<Float> snapx = new TreeSet<>();
	private NavigableSet<Float> snapy = new TreeSet<>();

	/**
	 * Last mapped cursor position clamped to 0..1; region selection and the info text read it.
	 */
	private float currentx;
	private float currenty;

	/**
	 * GL x coordinate at mouse press, used as the reference for horizontal depth drags.
	 */
	private float startx;
	/**
	 * Depth of the picked tile at press time divided by sx, so a value in unit facade width rather
	 * than meters.
	 */
	private float startz;

	/**
	 * Facade position at press, mapped without snapping; drag offsets are measured from it.
	 */
	private Vector3Df startpos;

	/**
	 * Keeps its own flag, initially true, and redraws on change; Tiler reads it to decide whether
	 * to draw the tile grid.
	 */
	BooleanAdapter showSplitLines = new BooleanAdapter() {
		boolean showSplitLines = true;
		protected Boolean getFromModel() {
			return showSplitLines;
		}
		protected void setModelTo(Boolean b) {
			showSplitLines = b;
			redraw();
		}
	};
	
	private Cursor cursorArrow;
	private Cursor cursorCross;
	private Cursor cursorMoveX;
	private Cursor cursorMoveY;
	

	private boolean use18x18MACCursors = false;  // do we want to use wide 18x18 MAC cursors or 8x8 MAC cursors only at the right positions
	
	//-------------------------------------------------------------------------
	public static ExtensionRegistry<AbstractAlgo> algos = new ExtensionRegistry<AbstractAlgo>(Activator.ID, "facadeAlgo");

	private static final int MAX_NUM_PIXELS = 160000;

	//-------------------------------------------------------------------------
	public FacadeTool(C3DOnscreen canvas) {
		// Builds the scene graph: root holds trans and a viewport-oriented text; trans holds
		// texture, which wraps the tiler, and lineStyle, which wraps the guide line.
		this.canvas = canvas;

		// The text sits under a viewport-oriented node, so it stays facing the viewer at the fixed
		// offset of 10, 20, 100 whatever the camera does.
		root.add(
			trans,
			new C3DViewportOriented(
				new C3DTranslate(10f, 20f, 100f,
					text
				)
			)
		);
		trans.add(texture, lineStyle);
		texture.setEnabled(false);
		texture.add(tiler);
		lineStyle.add(line);
		// No facade is loaded yet, so trans is flipped by 180 degrees about x; newFacade sets the
		// rotation to 0 and discardFacade sets it back to 180.
		trans.rx(180);

		line.setColor(mode.getColor());

		cursorArrow = SWTUtilities.getCursor(SWT.CURSOR_ARROW);
		cursorCross = SWTUtilities.getCursor(SWT.CURSOR_CROSS);
		
		// On macOS the move cursors are loaded from plugin images with hotspot 8,8; on other
		// systems the standard resize cursors are used.
		if (Version.getOS()==Version.OS.MACOSX) {
			
			if (use18x18MACCursors) {
				cursorMoveX = SWTUtilities.getCursor(Activator.ID, "icons/MACCursorMoveLeftRight_18x18.png", 8,8);
				cursorMoveY = SWTUtilities.getCursor(Activator.ID, "icons/MACCursorMoveUpDown_18x18.png", 8,8);
			} else {
				cursorMoveX = SWTUtilities.getCursor(Activator.ID, "icons/MACCursorMoveLeftRight.png", 8,8);
				cursorMoveY = SWTUtilities.getCursor(Activator.ID, "icons/MACCursorMoveUpDown.png", 8,8);
			}
			
		} else {
			
			cursorMoveX = SWTUtilities.getCursor(SWT.CURSOR_SIZEWE);
			cursorMoveY = SWTUtilities.getCursor(SWT.CURSOR_SIZENS);
			
		}

		canvas.setCursor(cursorArrow);
		addMenu(canvas);
	}
	
	//-------------------------------------------------------------------------
	private void addMenu(C3DOnscreen canvas) {
		// Context menu items act on the tile under the cursor and on editor settings; the
		// MenuDetect listener below enables the pick-dependent items.
		final Menu menu = new Menu(canvas);
		final MenuItem selectRegionItem = new MenuItem(menu, SWT.PUSH);
		selectRegionItem.setText(I18N.SELECT_REGION.value());
		selectRegionItem.addSelectionListener(new DefaultSelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Selects the region at the last mapped cursor position, currentx and currenty,
				// rather than at the pick coordinates, and marks the facade dirty.
				context.rootTile.selectTile(currentx, currenty);
				redraw();
				context.dirty = true;
				updateActions();
			}
		});
		final MenuItem measureWidthItem = new MenuItem(menu, SWT.PUSH);
		measureWidthItem.setText(I18N.SET_REGION_WIDTH_.value());
		measureWidthItem.addSelectionListener(new DefaultSelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Rescales the whole facade so that the picked tile gets the width the user types;
				// the item is only enabled while a pick exists.
				setRegionWidth(context.pick.getTile());
			}
		});
		final MenuItem measureHeightItem = new MenuItem(menu, SWT.PUSH);
		measureHeightItem.setText(I18N.SET_REGION_HEIGHT_.value());
		measureHeightItem.addSelectionListener(new DefaultSelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				setRegionHeight(context.pick.getTile());
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		final MenuItem immediateItem = new MenuItem(menu, SWT.CHECK);
		immediateItem.setText(I18N.IMMEDIATE_SAVE_AND_GENERATE_FOR_SELECTED_SHAPES.value());
		immediateItem.addSelectionListener(new DefaultSelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the check state of the item into immediate, which updateAll reads on
				// every edit.
				immediate = immediateItem.getSelection();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		final MenuItem clearSnapItem = new MenuItem(menu, SWT.PUSH);
		clearSnapItem.setText(I18N.CLEAR_SNAP_HISTORY.value());
		clearSnapItem.addSelectionListener(new DefaultSelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Empties both snap sets, so snapping has nothing to snap to until new splits are
				// made.
				snapx.clear();
				snapy.clear();
			}
		});

		// Runs just before the menu opens, so the three region items are enabled only when a
		// facade is open and a tile lies under the cursor.
		canvas.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				selectRegionItem.setEnabled(context!=null && context.pick!=null);
				measureWidthItem.setEnabled(context!=null && context.pick!=null);
				measureHeightItem.setEnabled(context!=null && context.pick!=null);
			}
		});
		
		canvas.setMenu(menu);
	}

	//-------------------------------------------------------------------------
	public void addPreViewActions(IToolBarManager toolBarManager) {
		// Creates the file actions and one check action per tool mode, then sets their enabled
		// state; this must run before updateActions can be used.
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

		newAction = new FacadeToolAction(I18N.NEW_FACADE_FROM_SELECTION.value(), sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD), IAction.AS_PUSH_BUTTON) {
            public void run() {
            	newFacade();
            }
        };

        openAction = new FacadeToolAction(I18N.NEW_FACADE_FROM_IMAGE.value(), ImageRegistry.getPluginImageDescriptor(com.talmetra.ceui.Activator.ID, "/icons/navigator/CE-navigator-subFolder.svg"), IAction.AS_PUSH_BUTTON) {
            public void run() {
            	openFacade();
            }
        };

        saveAction = new FacadeToolAction(I18N.SAVE_RULES_AND_TEXTURES_FOR_CURRENT_FACADE.value(), sharedImages.getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT), IAction.AS_PUSH_BUTTON) {
            public void run() {
            	saveFacade(true);
            }
        };

        discardAction = new FacadeToolAction(I18N.DISCARD_CURRENT_FACADE.value(), sharedImages.getImageDescriptor(ISharedImages.IMG_ETOOL_DELETE), IAction.AS_PUSH_BUTTON) {
            public void run() {
            	discardFacade();
            }
        };


        toolBarManager.add(newAction);
        toolBarManager.add(openAction);
        toolBarManager.add(saveAction);
        toolBarManager.add(discardAction);
        toolBarManager.add(new Separator());

        // Adds the tool actions in enum order and checks Y_SPLIT, which matches the initial value
        // of mode.
        for(ToolMode mode : ToolMode.valuesro()) {
        	ToolAction action = new ToolAction(mode);
        	toolBarManager.add(action);
        	toolActions.add(action);
        	if(action.getToolMode()==ToolMode.Y_SPLIT)
        		action.setChecked(true);
        }

		toolBarManager.add(new Separator());

		updateActions();
	}

	//-------------------------------------------------------------------------
	public void addPostViewActions(IToolBarManager tbm, RenderModeActions rma) {
		// resetCamera calls rma, and newFacade calls resetCamera, so addPostViewActions must have
		// run before a facade is opened.
		this.rma = rma;
		tbm.add( new FacadeToolAction(I18N.RESET_CAMERA.value(), ImageRegistry.getPluginImageDescriptor(org.corebounce.lib3d2.Activator.ID, "/icons/CE-facadeWizard-resetCamera.svg"), IAction.AS_PUSH_BUTTON) {
			public void run() {
				resetCamera();
			}
		});
	}

	//-------------------------------------------------------------------------
	public void updateActions() {
		// New needs a handled selection, Save needs an open and dirty facade, and Discard and the
		// mode actions need an open facade; Open is always available.
		newAction.setEnabled(currentSelection!=null);
		openAction.setEnabled(true);
		saveAction.setEnabled(context!=null && context.dirty);
		discardAction.setEnabled(context!=null);
		for(ToolAction action : toolActions)
			action.setEnabled(context!=null);
	}

	//-------------------------------------------------------------------------
	public C3DINode getRoot() {
		return root;
	}
	
	//-------------------------------------------------------------------------
	public FacadeContext getContext() {
		return context;
	}
	
	//-------------------------------------------------------------------------
	public void exit() {
		// Hides the guide line when the cursor leaves the canvas, keeping the rest of the state.
		if(context==null)
			return;
		line.set(0,0,0, 0,0,0);
		redraw();
	}

	//-------------------------------------------------------------------------
	public boolean move(UIVector pos) {
		// On hover: clears the guide line and the preview, maps the cursor with snapping, and
		// picks a tile. Only when a tile is picked away from a movable edge does it draw the
		// mode's guide line, and the repeat modes also build a preview tile from the picked tile
		// with the repeat applied to it.
		if(context==null)
			return false;
		line.set(0,0,0, 0,0,0);
		context.previewTile = null;
		Vector3Df map = mapToFacade(pos, td.getOptions());
		if(map==null)
			return false;
		context.pick = findPickTile(pos, map);
		// When the cursor is near a movable edge the move type is not NONE, so no guide line is
		// drawn and setCursor shows a move cursor instead.
		if(context.pick!=null && context.pick.getMoveType()==Tile.MoveType.NONE)
		switch(mode) {
			case Y_SPLIT:
				line.setColor(mode.getColor());
				// The horizontal line runs from -0.1 to 1.1, overhanging the unit facade by a
				// tenth on each side, at the mapped and possibly snapped y.
				line.set(-.1f,map.c[1],0, 1.1f,map.c[1],0);
				break;
			case Y_REPEAT:
				context.previewTile = new Tile(context.pick.getTile(), context.pick.getTile());
				context.previewTile.repeatYimpl(context.pick.getPickY());
				line.setColor(mode.getColor());
				line.set(-.1f,map.c[1],0, 1.1f,map.c[1],0);
				break;
			case X_REPEAT:
				context.previewTile = new Tile(context.pick.getTile(), context.pick.getTile());
				context.previewTile.repeatXimpl(context.pick.getPickX());
				// falls through to draw the vertical line
			case X_SPLIT:
				line.setColor(mode.getColor());
				line.set(map.c[0],-.1f,0, map.c[0],1.1f,0);
				break;
			default: break;
		}

		// context is known to be non-null here, which setCursor needs because it reads
		// context.pick.
		setCursor();
		updateInfoText();
		redraw();

		return true;
	}

	//-------------------------------------------------------------------------
	public boolean begin(UIVector pos) {
		// Records everything a drag measures from: the unsnapped start position, a fresh undo
		// state, the GL x coordinate and, when a tile is picked, its depth in unit width.
		if(context==null)
			return false;
		startpos = mapToFacade(pos, null);
		state = new FacadeOperations.ModifyFacadeState(this);
		startx = pos.getGL().x();
		if(context.pick!=null)
			startz = context.pick.getTile().getZ()/context.sx;
		return true;
	}

	//-------------------------------------------------------------------------
	public void drag(UIVector pos) {
		// Edge moves take priority over the mode; depth drags only apply in Z_ADJUST mode and only
		// when the press did not hit a movable edge.
		if(context==null)
			return;
		if(context.pick==null)
			return;
		// The edge moves to its picked coordinate plus the cursor offset since the press; with
		// pickX 0.4, start x 0.41 and current x 0.5, the edge goes to 0.49.
		if(context.pick.getMoveType()!=Tile.MoveType.NONE) {
			Vector3Df pos2 = mapToFacade(pos, td.getOptions());
			if(pos2==null)
				return;
			context.pick.getTile().move(
				context.pick.getPickX() + (pos2.c[0]-startpos.c[0]),
				context.pick.getPickY() + (pos2.c[1]-startpos.c[1]),
				context.pick.getMoveType()
			);
			line.set(0,0,0, 0,0,0);
			updateAll();
		} else if(mode==ToolMode.Z_ADJUST) {
			float z = startz + .0002f*(startx - pos.getGL().x());
			// Converts to meters and rounds to steps of 1/20 m; with z 0.0123 and sx 10, 0.123
			// times 20 is 2.46, which rounds to 2, giving 0.1 m.
			float z2 = Math.round(z * context.sx * 20f) / 20f; // snap in meters
			context.pick.getTile().setZ(z2);
			updateAll();
		}
	}

	//-------------------------------------------------------------------------
	public void end(UIVector pos) {
		// Clears the pick before anything else, so the next move picks afresh; if the release
		// point does not map onto the facade plane, nothing is applied or committed.
		if(context==null)
			return;
		Tile.Pick pick = context.pick;
		context.pick = null;
		Vector3Df map = mapToFacade(pos, td.getOptions());
		if(map==null)
			return;
		if(pick!=null) {
			// A click that did not start on an edge applies the mode at the picked coordinates;
			// only splits add their unit position to the snap sets, so later snapping aligns with
			// earlier splits and never with repeats.
			if(pick.getMoveType()==Tile.MoveType.NONE) {
				float x = pick.getPickX();
				float y = pick.getPickY();
				switch(mode) {
					case Y_SPLIT:
						pick.getTile().splitYimpl(y);
						snapy.add(map.c[1]);
						break;
					case Y_REPEAT:
						pick.getTile().repeatYimpl(y);
						break;
					case X_SPLIT:
						pick.getTile().splitXimpl(x);
						snapx.add(map.c[0]);
						break;
					case X_REPEAT:
						pick.getTile().repeatXimpl(x);
						break;
					default:
						break;
				}
			}
			// Commits the state opened in begin as one undoable operation, whether the gesture was
			// an edge move, a mode action or a depth drag.
			FacadeOperations.modifyFacade(OperationManager.OP.COMMIT, getUndoContext(), state);
			line.set(0,0,0, 0,0,0);
			updateAll();
		}
	}

	//-------------------------------------------------------------------------
	public void updateAll() {
		// Marks the facade dirty; in immediate mode it also writes rules and texture without a
		// dialog and starts an asynchronous derivation of every selected derivation context.
		context.dirty = true;

		if(immediate) {
			saveFacade(false);
			List<IDerivable> derivables = new ArrayList<>();
			// Only selected objects that are UIDerivationContext instances are regenerated; other
			// selected objects are skipped.
			for(Object o : getModel().getSelectionProvider().getSelectedObjects()) {
				if(o instanceof UIDerivationContext) {
					derivables.add(((UIDerivationContext)o).getDerivable());
				}
			}
			CGAUtilities.deriveMultiple(Exec.ASYNC, derivables.toArray(new IDerivable[derivables.size()]));
		}

		updateInfoText();
		updateActions();
		canvas.setFocus();
		redraw();
	}

	//-------------------------------------------------------------------------
	private Tile.Pick findPickTile(UIVector pos, Vector3Df map) {
		// find coordinates that are +- pickrange away from pos
		Vector3Df a1 = mapToFacade(pos.add(MOVE_RANGE), null);
		if(a1==null)
			// out of our world?
			return null;
		// The pick radius is the facade distance between the cursor and a point 2,2 screen units
		// away, so the radius in facade units shrinks as the user zooms in.
		return context.rootTile.pickTile(
			map.c[0], map.c[1],
			map.distance(a1)
		);
	}

	//-------------------------------------------------------------------------
	public void switchToolMode(boolean down) {
		// Scrolling down moves to the previous mode and up to the next, and the toolbar check
		// marks follow.
		mode = down ? ToolMode.previousMode(mode) : ToolMode.nextMode(mode);
		for(ToolAction action : toolActions)
			action.setChecked(action.getToolMode()==mode);
		updateInfoText();
		redraw();
	}

	//-------------------------------------------------------------------------
	public void changeSplitType() {
		// Reads context without a null check, so it may only be called while a facade is open; it
		// cycles the split mode of the picked tile.
		if(context.pick!=null) {
			context.pick.getTile().setSplitMode(Tile.SplitMode.nextMode(
						context.pick.getTile().getSplitMode()
			));
			context.dirty = true;
		}
		line.set(0,0,0, 0,0,0);
		updateActions();
		redraw();
	}

	//-------------------------------------------------------------------------
	public void redraw() {
		// Schedules an asynchronous canvas redraw, so many calls in a row do not block the UI
		// thread.
		canvas.doRedraw(Exec.ASYNC);
	}

	//-------------------------------------------------------------------------
	private void setCursor() {
		// Arrow when nothing is picked, a horizontal or vertical move cursor over a movable edge,
		// and a cross when a tile is picked away from an edge.
		Cursor cursor = cursorCross;
		if(context.pick==null) {
			cursor = cursorArrow;
		} else if(context.pick.getMoveType()!=Tile.MoveType.NONE) {
			cursor = context.pick.isMoveX() ? cursorMoveX : cursorMoveY;
		}
		canvas.setCursor(cursor);
	}

	//-------------------------------------------------------------------------
	private static DecimalFormat FMT = TextUtilities.decimalFormatFix(2);

	//-------------------------------------------------------------------------
	private void updateInfoText() {
		// Builds the text from the mode name, an optional move suffix and the cursor position in
		// meters; with sx 12 and currentx 0.5 the x value is 6. Only Z_ADJUST adds the depth of
		// the picked tile.
		String info = mode.getName();
		if(context!=null) {
			if(context.pick!=null && context.pick.getMoveType()!=Tile.MoveType.NONE)
				info += I18N._MOVE.value();
			info += " (" + FMT.format(context.sx*currentx) + "," + FMT.format(context.sy*currenty) + ")";
			switch(mode) {
				case Z_ADJUST:
					if(context.pick!=null)
						info += ": " + FMT.format(context.pick.getTile().getZ());
					break;
				case X_REPEAT: break;
				case X_SPLIT: break;
				case Y_REPEAT: break;
				case Y_SPLIT: break;
				default: break;
			}
		}

		text.setText(info);
	}

	//-------------------------------------------------------------------------
	private Vector3Df mapToFacade(UIVector pos, ITarget.IToolOptions options) {
		// Intersects the screen ray with the plane z = 0 and undoes the -0.5 shift of trans. The
		// facade is drawn sy/sx tall, so multiplying y by sx/sy brings it back to the unit square.
		// Without options it neither snaps nor updates currentx and currenty, which is what begin
		// and findPickTile need.
		Vector3Df p = canvas.getC3DContext().mapToRenderCoordinatesPlanar(
			pos, Z, 0f);
		if(p!=null) {
			p.c[0] += 0.5f;
			p.c[1] += 0.5f;
			p.c[1] *= context.sx/context.sy;
			if(options!=null) {
				if(options.isAlternative())
					snap(p);
				// Only the stored cursor values are clamped to 0..1; the returned point may lie
				// outside the facade.
				currentx = MathUtilities.clamp(0f, 1f, p.c[0]);
				currenty = MathUtilities.clamp(0f, 1f, p.c[1]);
			}
		}
		return p;
	}

	//-------------------------------------------------------------------------
	private void snap(Vector3Df map) {
		// Snaps only in the split modes, and only to earlier splits along the split axis; other
		// modes and empty sets leave the point unchanged.
		NavigableSet<Float> set;
		int c;
		if(mode == ToolMode.X_SPLIT) {
			if(snapx.isEmpty())
				return;
			set = snapx;
			c = 0;
		} else if(mode == ToolMode.Y_SPLIT) {
			if(snapy.isEmpty())
				return;
			set = snapy;
			c = 1;
		} else {
			return;
		}

		// Takes the nearest earlier split below and above; a missing side becomes plus or minus
		// Float.MAX_VALUE, so the other side always wins.
		Float d = map.c[c];
		Float min = set.floor(d);
		Float max = set.ceiling(d);

		float a = min!=null ? min : -Float.MAX_VALUE;
		float b = max!=null ? max : +Float.MAX_VALUE;

		// With snapy {0.3, 0.6} and y 0.5, 0.6 is 0.1 away and 0.3 is 0.2 away, so y becomes 0.6;
		// exact ties go to the lower value.
		map.c[c] = (b-map.c[c])<(map.c[c]-a) ? b : a;
	}

	//-------------------------------------------------------------------------
	private static CEModel getModel() {
		// Can return null when no model is open, which getUndoContext handles.
		return CEModelProvider.getDefault().getCurrentModel();
	}

	//-------------------------------------------------------------------------
	public static IUndoContext getUndoContext() {
		// Without a current model, operations fall back to the global undo context.
		return (getModel()==null) ? IOperationHistory.GLOBAL_UNDO_CONTEXT : getModel();
	}

	//-------------------------------------------------------------------------
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// ignore selections coming from the facade view itself
		if(part!=null && part.getSite().getId().equals(FacadeView.ID))
			return;

		// Reset first, so any selection that is not a single handled object disables the New
		// action.
		currentSelection = null;
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			if(ss.size()==1) {
				Object o = ss.getFirstElement();
				if(canHandle(o))
					currentSelection = o;
			}
		}

		// update actions
		updateActions();
	}

	//-------------------------------------------------------------------------
	private static boolean canHandle(Object o) {
		// Accepts a shape with exactly one face, a single face or any IFile; the file type is not
		// checked here, and createContext logs and returns null if the image cannot be read.
		return
			(o instanceof CESingleDerivableSource) && ((CESingleDerivableSource)o).getFaceCount()==1 ||
			(o instanceof C3DBufferGeometry.Face) ||
			(o instanceof IFile)
		;
	}

	//-------------------------------------------------------------------------
	public void newFacade() {
		// Disables the texture before building the new context, so a failed load never shows the
		// old texture. A null context from createContext discards the facade, and the camera is
		// reset in both cases.
		texture.setEnabled(false);

		context = createContext(currentSelection);
		if(context!=null) {
			if(context.frame!=null) {
				setTexture();
				texture.setEnabled(true);
			}
			// Gives the drawn facade its real aspect; with sx 10 and sy 15 the y scale is 1.5.
			trans.sy(context.sy/context.sx);
			trans.rx(0);
			if(context.face==null)
				setRegionWidth(context.rootTile);
			else if(context.frame!=null) {
				// Meters per pixel in each direction; a 10 m wide face with a 1000 pixel wide
				// frame gives 0.01.
				context.xPixelSizeInMeters = context.sx/context.frame.dimI;
				context.yPixelSizeInMeters = context.sy/context.frame.dimJ;
				context.dirty = true;
				updateActions();
			}
			context.dirty = true;
		} else {
			discardFacade();
		}
		resetCamera();
		updateActions();
		redraw();
	}

	//-------------------------------------------------------------------------
	private void openFacade() {
		// Starts the file dialog at the last remembered path, loads the chosen image through
		// newFacade as if it had been selected, and then stores its path for the next time.
		try {
		    IFile f = WorkspaceResources.toIFile(FileSaveDialogs.getPathPreference(Activator.ID), true);

			WorkspaceFileDialog dialog = new WorkspaceFileDialog(
				WorkbenchUtilities.getActiveShell(), SWT.OPEN | SWT.SINGLE,
				I18N.SELECT_IMAGE.value(),
				WorkspaceResources.getWorkspaceRoot(),
				f,
				StillFrameSource.getPixmapExtensions()
			);
			if(dialog.open()!=Window.OK)
				return;
			IResource r = dialog.getSingleResult();
			if(!(r instanceof IFile))
				return;

			currentSelection = r;
			newFacade();

			FileSaveDialogs.setPathPreference(Activator.ID, TextUtilities.toString(r.getFullPath()));
		} catch(Throwable t) {
			// Any failure, including one inside newFacade, is logged and leaves the current state
			// as it is.
			Activator.getDefault().log.severe("Error while opening image.", t);
		}
	}

	//-------------------------------------------------------------------------
	private void saveFacade(boolean askForRuleFile) {
		// Resolves the target rule file in the rules folder from context.ruleFile; when asked, the
		// user may choose another file, and only its name is kept in context.
		if(context==null)
			return;
		try {
			IFile file = CEProjectFolders.resolveFile(CEFolder.RULES, CEModelEditor.getCurrentCEEditor(), context.ruleFile, false);
			if(askForRuleFile) {
				WorkspaceFileDialog dialog = new WorkspaceFileDialog(
					WorkbenchUtilities.getActiveShell(), SWT.SAVE | SWT.SINGLE,
					I18N.SELECT_RULE_FILE_TO_SAVE_FACADE_TO.value(),
					ResourcesPlugin.getWorkspace().getRoot(),
					file,
					new String[] { "cga" }
				);
				if(dialog.open()!=Window.OK)
					return;
				IResource r = dialog.getSingleResult();
				if(!(r instanceof IFile))
					return;
				file = (IFile) r;
				context.ruleFile = file.getName();
			}

			// Saving a pending texture first updates texturePathTarget and resets the UV bounds in
			// context before the context is handed to Tile.rule.
			if(context.textureNeedsSaving)
				saveTexture();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream psx = new PrintStream(baos);
			// For a shape with several faces, only this face's block is replaced: existing lines
			// are copied except those from its BEGIN marker through its END marker, and the new
			// block is appended at the end.
			if(context.shape!=null && context.shape.getFaceCount()!=1) {
				int i = context.face.getIndex();
				if(file.exists()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(file.getContents()));
					String line;
					boolean pass = true;
					while((line = in.readLine()) != null) {
						if(line.startsWith("#! BEGIN FACADE "+i))
							pass = false;
						if(pass)
							psx.println(line);
						if(line.startsWith("#! END FACADE "+i))
							pass = true;
					}
					in.close();
				} else {
					// A new multi-face file starts with the preamble and a comp(f) dispatch that
					// sends face i to the rule startRule_i.
					printPreamble(psx);
					printFacadeDispatch(psx, context, context.startRule);

				}
				// The println of a string ending in a newline leaves a blank line after each
				// marker; the same markers are what the copy loop above looks for.
				psx.println("#! BEGIN FACADE " + i + "\n");
				psx.println("#! SIZE " + context.sx + " " + context.sy + "\n");

				// The rule name startRule_i matches the name used in the dispatch, so each face
				// reaches its own block.
				context.rootTile.rule(psx, context.startRule + "_" + i, "", 1, 0, 0, context);

				psx.println("#! END FACADE " + i + "\n");
			} else {
				// Single-face shapes and image files overwrite the whole file with the preamble
				// and one facade.
				printPreamble(psx);
				psx.println("#! SIZE " + context.sx + " " + context.sy + "\n");

				context.rootTile.rule(psx, context.startRule, "", 1, 0, 0, context);
			}

			// Creates the file when it is missing and otherwise replaces its contents, both from
			// the buffered text.
			if(!file.exists())
				file.create(new ByteArrayInputStream(baos.toByteArray()), false, null);
			else
				file.setContents(new ByteArrayInputStream(baos.toByteArray()), false, false, null);

			// Points every derivable of the shape at the start rule and at the rule file, then
			// posts a property change so that views and derivation see the new rule.
			if(context.shape!=null) {
				for(IDerivable d : context.shape.getDerivables(false)) {
					d.setStartRule(context.startRule);
					d.setRuleBase(context.shape.toString(file));
				}
				context.shape.getModel().getChangeCore().change(ChangeCore.Change.PROPERTY_CHANGED, context.shape.getLayer(), context.shape);
			}
			psx.close();
			
			
			// rewrite the generated rules into an indexed dispatcher form
			postTreatCGAFile(file);
			
			
		} catch (Throwable t) {
			Activator.getDefault().log.severe("Error while saving facade.", t);
			return;
		}

		// A caught exception or a cancelled dialog returns earlier and leaves dirty set.
		context.dirty = false;
		// Reached only when the save succeeds, so the Save action is disabled again.
		updateActions();
	}

	//-------------------------------------------------------------------------
	// numbers the facade rules of the first split, adds an indexed dispatcher rule,
	// a 'const n' with the number of rules and a 'FacadeTrigger' rule
	private static void postTreatCGAFile(IFile ruleFile) {
	
		// Reads the file just written back through its local file system path, rewrites the text
		// and then stores it through the workspace API. The steps are: renumber the first split
		// line, insert the indexed dispatcher after it, insert the const n line, and insert
		// FacadeTrigger in front of the dispatcher.
		File file = new File(ruleFile.getLocationURI().getPath());
		
		String fileContent = "";
				
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
	
			// read file content
		    String line = reader.readLine();
		    while (line != null)
		    {
		    	// Rebuilds the text line by line and ends every line with a single newline.
		    	fileContent += line + "\n";
			    line = reader.readLine();
		    }
		
		    reader.close();
		    
		    // Only the first occurrence of split( in the file is rewritten, and only up to the end
		    // of that line.
		    int pos = fileContent.indexOf("split(");
		    
		    String splitOld = fileContent.substring(pos, fileContent.indexOf('\n', pos));
		    
		    String splitNew = splitOld;
		    
		    // find numbering pattern
		    int i = 0;
		    int posFac = -1;
		    // Each token that starts with Fac, up to the next space, loses its last underscore
		    // part and gets the running index, so Facade__1_1 becomes Facade__1(0) and Facade__1_2
		    // becomes Facade__1(1). A token with no following space makes substring throw, and the
		    // catch below then leaves the file as written.
		    while ((posFac=splitNew.indexOf("Fac", posFac+1)) >= 0)
			{
		    	int posSpace = splitNew.indexOf(' ', posFac);
		    	
		    	String token = splitNew.substring(posFac, posSpace);
		    	
		    	int posUnderscore = token.lastIndexOf('_');
		    	
		    	// printed numbering
		    	token = token.substring(0,posUnderscore) + "(" + i + ")";
		    	
		    	splitNew = splitNew.substring(0,posFac) + token + splitNew.substring(posSpace);
		    	
		    	i++;
		    	
		    	// skip 'Fac'
		    	posFac+=3;
		    }
		    
		    // Puts the renumbered line back in place of the old one; i now holds the number of
		    // tokens.
		    fileContent = fileContent.substring(0,pos) + splitNew + fileContent.substring(pos+splitOld.length());
		
		    
		    // insert the indexed dispatcher rule
		    String dispatcherRule = "Facade__1(i) -->\n";
		    // With two tokens the dispatcher reads case i == 0: Facade__1_1, case i == 1:
		    // Facade__1_2, else: Facade__1_1, so an index out of range falls back to the first
		    // rule.
		    for (int j=0; j<i;j++)
			{
		    	dispatcherRule = dispatcherRule + "\tcase i == " + j + ": " + "Facade__1_" + (j+1) + "\n";
			}
		    dispatcherRule = dispatcherRule + "\telse: " + "Facade__1_1" + "\n\n";
		
		    // The insertion point lies past the newline that ends the split line and the single
		    // character after it.
		    pos = fileContent.indexOf('\n', fileContent.indexOf("split("))+2;
		    
		    fileContent = fileContent.substring(0,pos) + dispatcherRule + fileContent.substring(pos);
		    
		    
		    
		    // add i as global variable ('const')
		    pos = fileContent.indexOf("Facade -->");
		    
		    // Inserts const n with the token count directly before the first Facade --> rule.
		    String constN = "const n = " + i + "\n\n";
		
		    fileContent = fileContent.substring(0,pos) + constN + fileContent.substring(pos);
		
		    
		    // build the 'FacadeTrigger' rule from the body of the 'Facade' rule up to its split
		    String facadeRuleBody;
		    // Positions are searched again because the insertions above moved the text.
		    int posFacadeRule = fileContent.indexOf("Facade -->");
		    int posSplit = fileContent.indexOf("split(");
		    
		    // insert FacadeTrigger rule
		    facadeRuleBody = fileContent.substring(fileContent.indexOf('\t', posFacadeRule), posSplit);
		    // FacadeTrigger takes the body of the Facade rule from its first tab up to the split
		    // and ends with a call to Facade__1(i) instead of the split.
		    String facadeTriggerRule = "\nFacadeTrigger(i) -->\n" + facadeRuleBody + "Facade__1(i)" + "\n\n\n";
		    
		    // FacadeTrigger is placed directly before the dispatcher rule inserted above.
		    pos = fileContent.indexOf("Facade__1(i) -->");
		    // Inserted in front of the dispatcher rule, so FacadeTrigger comes directly before it.
		    fileContent = fileContent.substring(0,pos) + facadeTriggerRule + fileContent.substring(pos);
		    
		    
		    
		    // write result back into file  
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream printStreamOut = new PrintStream(baos);
			
			printStreamOut.print(fileContent);
		    
			// Written through the workspace API, so the workspace registers the changed contents.
			ruleFile.setContents(new ByteArrayInputStream(baos.toByteArray()), false, false, null);
		    
		    
		    
		    // cleanup
		    printStreamOut.close();
		}
		catch (Exception e)
		{
			// Failures are only printed; saveFacade still clears the dirty flag afterwards.
			e.printStackTrace();
		}
	}
	
	//-------------------------------------------------------------------------
	private void discardFacade() {
		// Returns the view to the no-facade state: no context, no texture, unit y scale and the
		// flipped orientation that the constructor also uses.
		context = null;
		texture.setEnabled(false);
		trans.sy(1);
		trans.rx(180);
		updateActions();
		redraw();
	}

	//-------------------------------------------------------------------------
	private void saveTexture() {
		saveTexture(null);
	}

	//-------------------------------------------------------------------------
	private void saveTexture(String filename) {
		// Cleared first, so the flag is off when there is no frame; a failed grab sets it again.
		context.textureNeedsSaving = false;
		if(context.frame==null)
			return;
		// filename stuff
		if(filename==null) {
			// Derives the PNG name from the source texture path; a source of images/wall.jpg on
			// face 2 gives images/wall_2.png, and an image file gives images/wall_rectified.png.
			filename = TextUtilities.stripFileExtension(context.texturePathSource) + "_" +
				(context.face!=null ?String.valueOf(context.face.getIndex()) : "rectified") + ".png";
		} else {
			filename = filename + ".png";
		}

		// compute reasonable resolution
		float res = Math.max(
			(context.umax-context.umin)*context.frame.dimI,
			(context.vmax-context.vmin)*context.frame.dimJ
		);
		// The longer facade side gets res pixels and the shorter side is scaled by the aspect;
		// with res 800, sx 10 and sy 5 the snapshot is 800 by 400.
		Point dim = context.sx<context.sy ? new Point((int)(res*context.sx/context.sy), (int)res) : new Point((int)res, (int)(res*context.sy/context.sx));

		// place a camera
		C3DCameras.Camera c = canvas.getC3DContext().getCamera();
		// At distance 0.5 with a 90 degree view angle, the half extent is 0.5 times tan 45
		// degrees, which is 0.5, so the shot spans exactly the unit width of the facade.
		C3DCameraState state = new C3DCameraState(null, "shot");
		state.perspective = true;
		state.angleOfView = 90f;
		state.getRotate().set(0,0,0);
		state.getTranslateWC().set(0,0,.5);
		state.setDistance(.5);

		canvas.getC3DContext().getCamera().set(state);

		// The background is switched to grey for the shot and the old color is saved so it can be
		// restored.
		C3DColor backgroundColor = canvas.getC3DContext().backgroundColor;
		canvas.getC3DContext().backgroundColor = C3DColor.GREY50;
		canvas.setSnapshotSettings(new C3DContext.SnapshotSettings(dim));
		// Hides the guide line and the info text so that neither appears in the grabbed image.
		line.set(0,0,0, 0,0,0);
		text.setText("");

		// While grabbing, Tiler skips the tile grid and shifts the facade vertically to fit the
		// snapshot.
		tiler.setGrabbing(true);
        IFile file = CEProjectFolders.resolveFile(CEFolder.ASSETS, CEModelEditor.getCurrentCEEditor(), filename, false);
		Throwable grabError = null;
		try {
			canvas.grab(new C3DFileGrabber(WorkspaceResources.toFile(file)), Exec.SYNC);
		} catch(Throwable t) { grabError = t; }
		// Camera and background are restored whether or not the grab failed.
		canvas.getC3DContext().getCamera().set(c);
		canvas.getC3DContext().backgroundColor = backgroundColor;

		text.setText(mode.getName());
		tiler.setGrabbing(false);
		// A failed grab keeps the texture pending and the working frame, and fails the save.
		if(grabError!=null) {
			context.textureNeedsSaving = true;
			throw new IllegalStateException("Error while saving texture.", grabError);
		}

		// Refreshes the workspace so it sees the new PNG; a refresh failure is ignored.
		try {
			WorkspaceResources.refresh(file, Exec.SYNC);
		} catch(CoreException e) { }

		// The saved PNG becomes the working frame with the full 0..1 UV range, and texCoords equal
		// the normalized vertices. If it cannot be reloaded, the frame and texCoords become null
		// and Tiler draws the facade untextured.
		context.texturePathTarget = filename;
		context.umin = 0;
		context.umax = 1;
		context.vmin = 0;
		context.vmax = 1;
		try {
        	context.frame = getFrame(WorkspaceResources.toIFile(context.texturePathTarget,false));
        	context.texCoords = context.vertices.clone();
        	setTexture();
		} catch(IOException e) {
	        context.frame = null;
	        context.texCoords = null;
		}
	}

	//-------------------------------------------------------------------------
	private float toUnitX(float[] c) {
		// Maps a unit x through context into the current UV range of the frame.
		return context.toUnitX(c[0]);
	}

	//-------------------------------------------------------------------------
	private float toUnitY(float[] c) {
		return context.toUnitY(c[1]);
	}

	//-------------------------------------------------------------------------
	private void setTexture() {
		// Binds displayFrame, not frame; in this code both are always set to the same frame.
		texture.setTexture(context.displayFrame);
	}

	//-------------------------------------------------------------------------
	public void updateTexture() {
		setTexture();
		canvas.doRedraw(Exec.ASYNC);
	}

	//-------------------------------------------------------------------------
	static C3DBufferGeometry.Face getSingleSelectedFace() {
		// Returns the one selected face, or null when none or more than one face is selected.
		C3DBufferGeometry.Face face = null;
		for(Object a : getModel().getSelectionProvider().getSelectedObjects()) {
			if(a instanceof C3DBufferGeometry.Face) {
				if(face!=null)
					return null;
				face = (C3DBufferGeometry.Face) a;
			}
		}
		return face;
	}
	
	//-------------------------------------------------------------------------
	void rectify(List<float[]> coords) {

		// Expects exactly four points in unit coordinates. A pending texture is saved first, which
		// reloads context.frame from the saved PNG with the full UV range, so the points then
		// apply to that image.
		if(context.textureNeedsSaving)
			saveTexture();

		// Sorts by y; the two swaps below then order the lower pair by increasing x and the upper
		// pair by decreasing x, giving a loop round the quad.
		Collections.sort(coords, new Comparator<float[]>() {
			@Override
			public int compare(float[] a, float[] b) {
				return Float.compare(a[1], b[1]);
			}
		});

		// For the points (0.1,0.1), (0.9,0.2), (0.2,0.8), (0.8,0.9) sorted by y, the lower pair is
		// already in order; the upper pair is swapped to (0.8,0.9), (0.2,0.8).
		if(coords.get(0)[0] > coords.get(1)[0]) {
			float[] a = coords.get(0);
			coords.remove(0);
			coords.add(1,a);
		}

		if(coords.get(2)[0] < coords.get(3)[0]) {
			float[] a = coords.get(2);
			coords.remove(2);
			coords.add(3,a);
		}

		// The output size is the bounding box of the quad times the frame size in pixels; an x
		// extent of 0.8 on a 1000 pixel wide frame gives 800.
		float sx = (Math.max(coords.get(1)[0], coords.get(2)[0]) - Math.min(coords.get(0)[0], coords.get(3)[0])) * context.frame.dimI;
		float sy = (Math.max(coords.get(2)[1], coords.get(3)[1]) - Math.min(coords.get(0)[1], coords.get(1)[1])) * context.frame.dimJ;

		// With clipping on, the op maps the ordered quad, converted into UV space, onto the unit
		// square and filters the whole frame image with it.
		RectifyOp op = new RectifyOp();
		op.setClip(true);
		op.quadToUnitSquare(
			toUnitX(coords.get(0)), toUnitY(coords.get(0)),
			toUnitX(coords.get(1)), toUnitY(coords.get(1)),
			toUnitX(coords.get(2)), toUnitY(coords.get(2)),
			toUnitX(coords.get(3)), toUnitY(coords.get(3))
		);
		BufferedImage image = op.filter(context.frame.toBufferedImage(), null);

		setFrame(image, sx, sy);
	}

	//-------------------------------------------------------------------------
	void setFrame(Frame frame) {
		// Replaces the working frame and resets the UV range and texCoords to the full unit
		// square; the frame is marked for saving and the facade as dirty.
		context.frame = frame;
		context.displayFrame = context.frame;

		context.umin = 0;
		context.umax = 1;
		context.vmin = 0;
		context.vmax = 1;
		context.texCoords = context.vertices.clone();
		context.textureNeedsSaving = true;
		setTexture();
		context.dirty = true;
		updateActions();
	}

	//-------------------------------------------------------------------------
	private void setFrame(BufferedImage image, float sx, float sy) {
		// Same as the Frame overload, but first scales the image to sx by sy pixels; the float
		// sizes are truncated.
		context.frame = Frame.newFrame(
			ImageScaler.getScaledInstance(image, (int)sx, (int)sy, RenderingHints.VALUE_INTERPOLATION_BILINEAR, false)
		);
		context.displayFrame = context.frame;
		context.umin = 0;
		context.umax = 1;
		context.vmin = 0;
		context.vmax = 1;
		context.texCoords = context.vertices.clone();
		context.textureNeedsSaving = true;
		setTexture();
		context.dirty = true;
		updateActions();
	}

	//-------------------------------------------------------------------------
	private void showGrayOrig() {
		// Replaces the working frame with a grayscale version of the same size through setFrame,
		// which also marks it for saving.
		BufferedImage i = context.frame.toBufferedImage();
		Grayscale grayscale = new Grayscale(i);
		grayscale.execute();
		BufferedImage image = grayscale.getOutImage();
		setFrame(image, image.getWidth(), image.getHeight());
		redraw();
	}

	//-------------------------------------------------------------------------
	private static List<DebugFrame> DBG_FRAMES = new ArrayList<DebugFrame>();

	//-------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private static void showImage(BufferedImage o, String name) {
		// Collects a full-size copy of the image under the given name in the shared debug list.
		DBG_FRAMES.add(
			new DebugFrame(
				Frame.newFrame(
					ImageScaler.getScaledInstance(o, o.getWidth(), o.getHeight(), RenderingHints.VALUE_INTERPOLATION_BICUBIC, true)
				),
				name
		));
	}

	//-------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private static void showImageScaled(BufferedImage o, String name, double scale) {
		// Collects a scaled copy; a scale of 0.5 on an 800 by 600 image gives 400 by 300, with
		// sizes truncated to whole pixels.
		int w = (int)(scale*o.getWidth());
		int h = (int)(scale*o.getHeight());
		DBG_FRAMES.add(
			new DebugFrame(
				Frame.newFrame(
					ImageScaler.getScaledInstance(o, w, h, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true)
				),
				name
		));
	}

	//-------------------------------------------------------------------------
	private static void printPreamble(PrintStream psx) {
    	// Writes the header of a generated rule file: a generator note, the version line and the
    	// LOD attribute with its three levels.
    	psx.println("// this file was automatically generated by the facade editor.\n\n");

    	psx.println("version \"" + com.talmetra.cityengine.version.Version.getMajorMinorVersionString() + "\"\n\n\n");

    	psx.println("attr LOD = 2");
		psx.println("# LOD 0 generates the original texture");
		psx.println("# LOD 1 generates flat splits");
		psx.println("# LOD 2 generates splits with depth as defined in Facade Wizard\n\n");
	}

	//-------------------------------------------------------------------------
	private static void printFacadeDispatch(PrintStream out, FacadeContext context, String startRule) {
		// With three faces and the start rule Mass this writes Mass --> comp(f) { 0: Mass_0 | 1:
		// Mass_1 | 2: Mass_2 }; the last entry has no bar.
		out.println(startRule +" -->");
		out.println("\tcomp(f) {");
		for(int i=0; i<context.shape.getFaceCount(); i++) {
			out.print("\t\t"+i+": " + startRule +"_" + i);
			if(i<context.shape.getFaceCount()-1)
				out.println(" |");
			else
				out.println();
		}
		out.println("\t}\n\n");
	}

	//-------------------------------------------------------------------------
	private void setRegionWidth(Tile node) {
		// Scales the whole facade uniformly so that the given tile gets the width the user types,
		// which defaults to 30. With a tile DX of 0.25 and sx 8 the tile is 2 m; entering 3 gives
		// s 1.5 and sx 12.
		if(node==null)
			return;
		float w = context.sx * node.getDX();
		SetValueDialog d = new SetValueDialog(Display.getCurrent().getActiveShell(), I18N.SET_REGION_WIDTH_METERS.value(), I18N.REGION_WIDTH.value(), 30f);
		if(d.open()==Window.OK) {
			float s = d.getValue()/w;
			context.sx *= s;
			context.sy *= s;
		}
		// Pixel sizes are recomputed even when the dialog is cancelled, and they read
		// context.frame, so a frame must be loaded.
		context.xPixelSizeInMeters = context.sx/context.frame.dimI;
		context.yPixelSizeInMeters = context.sy/context.frame.dimJ;
		context.dirty = true;
		updateActions();
	}

	//-------------------------------------------------------------------------
	private void setRegionHeight(Tile node) {
		if(node==null)
			return;
		// Same as setRegionWidth, but measures the tile height in sy; entering the height scales
		// both sizes by the same factor.
		float h = context.sy * node.getDY();
		SetValueDialog d = new SetValueDialog(Display.getCurrent().getActiveShell(), I18N.SET_REGION_HEIGHT_METERS.value(), I18N.REGION_HEIGHT.value(), 30f);
		if(d.open()==Window.OK) {
			float s = d.getValue()/h;
			context.sx *= s;
			context.sy *= s;
		}
		context.xPixelSizeInMeters = context.sx/context.frame.dimI;
		context.yPixelSizeInMeters = context.sy/context.frame.dimJ;
		context.dirty = true;
		updateActions();
	}

	//-------------------------------------------------------------------------
	private void resetCamera() {
		// Puts a fresh perspective camera over the facade at distance 1 looking straight at it,
		// then lets the frame action fit the whole scene; rma must already be set.
		C3DCameras.Camera camera = new C3DCameras.Camera(new C3DDefaultPreferences("facadeTool"), C3DCameras.Defaults.Perspective.getState());
		camera.getRotate().set(0,0,0);
		camera.getTranslateWC().set(
			0.5,
			0.5,
			1
		);
		camera.setDistance(1);
		camera.setPerspective(true);
		camera.setAngleOfView(54.43f);
		canvas.getC3DContext().setCamera(camera);
		rma.getFrameActions().frameAll();
	}

	//-------------------------------------------------------------------------
	private final class Tiler extends C3DLeaf {
		/**
		 * Leaf that draws the facade polygon, textured when a frame exists, and the tile grid over
		 * it. The grabbing flag turns the grid off and shifts the geometry during texture
		 * snapshots.
		 */
		private boolean grabbing;
	    C3DVboBuilder vboBuilder = new C3DVboBuilder();

		//-------------------------------------------------------------------------
		Tiler() {
			super("tiler");
		}
		
		//-------------------------------------------------------------------------
		protected void render(GL4 gl, C3DContext context, MatricesStack matrices, IRenderer.IImmutableState state) {
			// Draws nothing while no facade is open, and only in textured render mode.
			if (FacadeTool.this.context == null)
				return;
			
			if (context.getRenderer().getUiMode(state) != IRenderer.Mode.M_TEXTURED)
				return;

			// During a grab the facade moves up by 0.5 times sx/sy minus 0.5; with sx 10 and sy 5
			// that is 0.5.
			if (grabbing)
				matrices.getMv().translate(0, 0.5f*(FacadeTool.this.context.sx/FacadeTool.this.context.sy)-0.5f, 0);

			{
				RendererHelper.ParameterHelper h = new RendererHelper.ParameterHelper();
				// Sets multiplyColorAlpha before drawing the shape and afterwards switches
				// texturing off, so the grid that follows is drawn untextured.
				h.uniform1i("multiplyColorAlpha", 1);
				state = context.getRenderer().setUniforms(state, h);
		
				// RENDER TEXTURED MODE
				drawShape(gl, context, matrices, state);
	
				h = new RendererHelper.ParameterHelper();
				h.uniform1i("textured", 0);
				state = context.getRenderer().setUniforms(state, h);
			}
			
			// RENDER TILE GRID OVERLAY IF NOT GRABBING
			if (!grabbing && showSplitLines.get()) {
				// The grid is drawn by the root tile's own render method, only outside grabs and
				// only while the split lines are shown.
				FacadeTool.this.context.rootTile.render(gl, context, FacadeTool.this.context, true, matrices, state);
			}
		}
		
		//-------------------------------------------------------------------------
		public C3DBoundingBox getLocalBoundingBox() {
			// Reports the unit square in x and y with z from -1 to 1.
			return new C3DBoundingBox(new float[] { 0, 0, -1, 1, 1, 1 });
		}
	
		//-------------------------------------------------------------------------
		public void setGrabbing(boolean grabbing) {
			this.grabbing = grabbing;
		}

		//-------------------------------------------------------------------------
		private void drawShape(GL4 gl, C3DContext context, MatricesStack matrices, IRenderer.IImmutableState state) {
			// Streams the vertices as 2D pairs, so their length must be a multiple of 6 for
			// triangles; with a frame, each vertex gets the texcoord at the same index, so
			// texCoords must have the same length.
			C3DColor.WHITE.bakeColor(vboBuilder);
			vboBuilder.beginUpdate();
			if(FacadeTool.this.context.frame==null) {
				for(int i=0; i<FacadeTool.this.context.vertices.length; i+=2)
					vboBuilder.vertex2(FacadeTool.this.context.vertices, i);
			} else {
				for(int i=0; i<FacadeTool.this.context.vertices.length; i+=2) {
					vboBuilder.texcoord(
						FacadeTool.this.context.texCoords,   i, 2);
					vboBuilder.vertex2 (FacadeTool.this.context.vertices, i   );
				}
			}
			vboBuilder.endUpdateAndDraw(context, gl, state, matrices, GL4.GL_TRIANGLES);
		}
		
		//-------------------------------------------------------------------------
		protected void disposeInternal(GL4 gl) {
			// Frees the GPU buffers of the builder when the leaf is disposed.
			vboBuilder.dispose(gl);
		}
	}

	//-------------------------------------------------------------------------
	public static class FacadeContext {
		
		/**
		 * All per-facade state shared by the tool, the Tiler and tile code; model is the one
		 * current at creation and supplies the attribute map in
		 * createAnalysisAttributesInTheDerivable.
		 */
		private CEModel model;
		
		//-------------------------------------------------------------------------
		public CESingleDerivableSource shape;
		/**
		 * shape and face are null for facades opened from an image file.
		 */
		public C3DBufferGeometry.Face face;

		public String startRule;
		public String ruleFile;

		/**
		 * Facade size in meters for faces; for images, sx is 1 and sy is the pixel aspect until
		 * the user sets a real width.
		 */
		public float sx;
		public float sy;

		public String texturePathSource;
		public String texturePathTarget;
		/**
		 * True while the working frame differs from the saved texture; saveFacade and rectify save
		 * it before use.
		 */
		public boolean textureNeedsSaving;

		/**
		 * vertices is a triangle list of 2D points in the unit square; texCoords runs in parallel
		 * and, after rectification, equals vertices.
		 */
		public float[] vertices;
		public float[] texCoords;
		/**
		 * UV rectangle of the facade within the current frame; every setFrame and texture save
		 * resets it to 0..1.
		 */
		public float umin = 0, umax = 1, vmin = 0, vmax = 1;

		public Frame frame;
		/**
		 * displayFrame is what the canvas texture shows; here it is always set together with
		 * frame.
		 */
		public Frame displayFrame;
		
		public Tile rootTile;
		/**
		 * Transient tile built on hover in the repeat modes and cleared on every move.
		 */
		public Tile previewTile;

		/**
		 * Tile and edge under the cursor, set by move and cleared at the start of end.
		 */
		public Tile.Pick pick;
		public boolean dirty;

		public float zmin;
		
		/**
		 * Meters per frame pixel, set by newFacade and the region size dialogs.
		 */
		public float xPixelSizeInMeters;
		public float yPixelSizeInMeters;

		//-------------------------------------------------------------------------
		float toUnitX(float x) {
			// With umin 0.2 and umax 0.6, x 0.5 maps to 0.4.
			return umin + x * (umax-umin);
		}
		
		//-------------------------------------------------------------------------
		float toUnitY(float y) {
			return vmin + y * (vmax-vmin);
		}
		
		//-------------------------------------------------------------------------
		public float[] findUVSpaceQuadPoints() {
			// Estimates the UV coordinates of the four facade corners, returned in the order
			// bottom-left, bottom-right, top-right, top-left; setting debug to nonzero prints the
			// steps.
			final int debug = 0;

			float[] v = vertices;
			float[] uv = texCoords;
			
			if(debug!=0) {
				System.out.println("non-recitifed uvs: " + TextUtilities.toString(uv));
				System.out.println("context: umin, max = " + umin + ", " + umax + "vmin, max = " + vmin + ", " + vmax);
				System.out.println("geometry vertices: " + TextUtilities.toString(v));
			}

			// Each triangle takes six floats, three vertices of two coordinates each.
			int tris = v.length / 6;
			float u00, u10, u11, u01;
			float v00, v10, v11, v01;
			// First estimate: UVs nearer vmin count as bottom and the others as top, and within
			// each group the smallest and largest u become the left and right corners; v is split
			// the same way by u.
			if(tris>=2) {
				u00 = 1; u10 = 0; u11 = 0; u01 = 1;
				v00 = 1; v10 = 1; v11 = 0; v01 = 0;
				for(int i=0; i<tris*3; i++) {
					float u = uv[2*i  ];
					float tv = uv[2*i+1];
					if(Math.abs(vmin-tv) < Math.abs(vmax-tv)) {
						u00 = Math.min(u00, u);
						u10 = Math.max(u10, u);
					} else {
						u11 = Math.max(u11, u);
						u01 = Math.min(u01, u);
					}
					if(Math.abs(umin-u) < Math.abs(umax-u)) {
						v00 = Math.min(v00, tv);
						v01 = Math.max(v01, tv);
					} else {
						v11 = Math.max(v11, tv);
						v10 = Math.min(v10, tv);
					}
				}

				// find outmost points of the geometry along each edge of the unit quad
				float xmin0 = 1, xmax0 = 0, xmax1 = 0, xmin1 = 1;
				// Extents of the geometry along each edge of the unit square, used below to
				// extrapolate corners that no vertex reaches.
				float ymin0 = 1, ymin1 = 1, ymax1 = 0, ymax0 = 0;
				
				for(int i=0; i<tris*3; i++) {
					float x = v[2*i  ];
					float y = v[2*i+1];
					if(Math.abs(0-y) < Math.abs(1-y)) {
						xmin0 = Math.min(xmin0, x);
						xmax0 = Math.max(xmax0, x);
					} else {
						xmin1 = Math.min(xmin1, x);
						xmax1 = Math.max(xmax1, x);
					}
					if(Math.abs(0-x) < Math.abs(1-x)) {
						ymin0 = Math.min(ymin0, y);
						ymax0 = Math.max(ymax0, y);
					} else {
						ymax1 = Math.max(ymax1, y);
						ymin1 = Math.min(ymin1, y);
					}
				}

				if(debug!=0) {				
					System.out.println("uv  quad points: " + u00 + ", " + v00 + "; " + u10 + ", " + v10 + "; " + u11 + ", " + v11 + "; " + u01 + ", " + v01 + "; ");
					System.out.println("2d  quad points: " + xmin0 + ", " + ymin0 + "; " + xmax0 + ", " + ymin1 + "; " + xmax1 + ", " + ymax1 + "; " + xmin1 + ", " + ymax0 + "; ");
				}
				
				// correct lazy model making
				boolean found00 = false, found10 = false, found11 = false, found01 = false;
				// A vertex within 0.01, one percent of a side, of a unit corner supplies that
				// corner's UV exactly, overriding the estimate.
				final float delta = 0.01f;
				for(int i=0; i<tris*3; i++) {
					float x = v[2*i  ];
					float y = v[2*i+1];
	
					// if a vertex lies on a corner, use its texcoord for that corner;
					// missing upper corners are extrapolated below
					if(!found00 && Math.abs(x-0)<delta && Math.abs(y-0)<delta) {
						found00 = true; // found corner
						u00 = uv[2*i]; v00 = uv[2*i+1];
					} else if(!found10 && Math.abs(x-1)<delta && Math.abs(y-0)<delta) {
						found10 = true; // found corner
						u10 = uv[2*i]; v10 = uv[2*i+1];
					} else if(!found11 && Math.abs(x-1)<delta && Math.abs(y-1)<delta) {
						found11 = true; // found corner
						u11 = uv[2*i]; v11 = uv[2*i+1];
					} else if(!found01 && Math.abs(x-0)<delta && Math.abs(y-1)<delta) {
						found01 = true; // found corner
						u01 = uv[2*i]; v01 = uv[2*i+1];
					}
				}
				
				// The bottom corners must be present in the geometry.
				assert found00;
				assert found10;

				final float deltaCorrection = 0.0001f;
				// A missing top-right corner is extrapolated: v11 + v11 times (1 - d)/d equals
				// v11/d, so a highest right vertex at y 0.8 with v 0.6 gives 0.75. The 0.0001
				// guard avoids division by a near-zero extent.
				if(!found11) {
					float d = ymax1;
					if(d>deltaCorrection) v11 += v11 * (1-d)/d;
					d = xmax1;
					if(d>deltaCorrection) u11 += u11 * (1-d)/d;
				}
				if(!found01) {
					float d = ymax0;
					if(d>deltaCorrection) v01 += v01 * (1-d)/d;
					d = xmin1;
					if(d>deltaCorrection) u01 += u01 * (1-d)/d;
				}

			} else if(tris==1) {
				// A single triangle must touch three corners including both bottom ones; the
				// fourth corner is built from its neighbours, for example top-right takes u from
				// bottom-right and v from top-left.
				u00 = u10 = u11 = u01 = 0;
				v00 = v10 = v11 = v01 = 0;

				boolean found10 = false, found00 = false, found01 = false, found11 = false;
				final float delta = 0.001f;
				int found = 0;
				for(int i=0; i<tris*3; i++) {
					float x = v[2*i  ];
					float y = v[2*i+1];

					if(!found00 && Math.abs(x-0)<delta && Math.abs(y-0)<delta) {
						found00 = true; // found corner
						found++;
						u00 = uv[2*i]; v00 = uv[2*i+1];
					} else if(!found10 && Math.abs(x-1)<delta && Math.abs(y-0)<delta) {
						found10 = true; // found corner
						found++;
						u10 = uv[2*i]; v10 = uv[2*i+1];
					} else if(!found11 && Math.abs(x-1)<delta && Math.abs(y-1)<delta) {
						found11 = true; // found corner
						found++;
						u11 = uv[2*i]; v11 = uv[2*i+1];
					} else if(!found01 && Math.abs(x-0)<delta && Math.abs(y-1)<delta) {
						found01 = true; // found corner
						found++;
						u01 = uv[2*i]; v01 = uv[2*i+1];
					}
				}
				assert found==3;
				assert found00;
				assert found10;
	
				if(!found11) {
					u11 = u10;
					v11 = v01;
				}
				if(!found01) {
					u01 = u00;
					v01 = v11;
				}
			} else {
				// Fewer than three vertices give all zero corners.
				assert false;
				u10 = u11 = u01 = u00 = v10 = v11 = v01 = v00 = 0;
			}

			if(debug!=0)
				System.out.println("uv  quad correc: " + u00 + ", " + v00 + "; " + u10 + ", " + v10 + "; " + u11 + ", " + v11 + "; " + u01 + ", " + v01 + "; ");
			
			// The order matches the argument order of quadToUnitSquare in setupFace.
			return new float[] { u00, v00, u10, v10, u11, v11, u01, v01 };
		}

		//-------------------------------------------------------------------------
		/**
		 * stores the floor heights and region widths in meters as FAC_FLOORS
		 * and the texture path as ANALYSIS_TEXTURES for the selected face.
		 */
		public void createAnalysisAttributesInTheDerivable() {
			
			// Needs exactly one selected face and uses its index, not context.face. Both
			// attributes hold one entry per face separated by semicolons; entries of other faces
			// are kept, and the list grows to at least index + 1 entries.
			C3DBufferGeometry.Face face = getSingleSelectedFace();
			if(face==null)
				return;

			CEObjectAttributeMap attributeMap = model.getAttributeMap();
			
			// create split info
			Tile[] tiles = rootTile.getTiles();

			StringBuilder floors = new StringBuilder();
			String info = attributeMap.getString(shape, "FAC_FLOORS");
			
			String[]  infos = info!=null ? info.split(";") : null; 
			
			// With index 2 and an existing attribute of one entry, three entries are written: the
			// old one, an empty one and this face's.
			int num = face.getIndex()+1;
			num = infos!=null ? Math.max(num, infos.length) : num;
			
			for(int i=0; i<num; i++) {
				if(i==face.getIndex()) {
					// For every top-level tile except the last, writes its height in meters, then
					// the widths of its children in meters after commas, then a colon; for example
					// 3.5, 2.0, 1.5: for one floor.
					for(int j=0; j<tiles.length-1; j++) {
						floors.append(tiles[j].getDY()*sy);
						Tile[] children = tiles[j].getTiles();
						for(int k=0; k<children.length; k++) {
							floors.append(", ").append(children[k].getDX()*sx);
						}
						floors.append(':');
					}
				} else if(infos!=null && i<infos.length) {
					floors.append(infos[i]);
				}
				floors.append(';');
			}

			// Stores the attribute and marks it as sourced from the object itself.
			attributeMap.put(shape, "FAC_FLOORS", floors.toString());
			CEModelUtilities.setAttributeSource(shape, "/ce/rule/FAC_FLOORS", CEObjectAttributeMap.OBJECT_UUID, model);

			
			// Same scheme as the floors, with texturePathTarget as this face's entry.
			String textureInfo = attributeMap.getString(shape, "ANALYSIS_TEXTURES");
			String[]  textureInfos = textureInfo!=null ? textureInfo.split(";") : null;
			
			int textureNum  = face.getIndex()+1;
			textureNum  = textureInfos!=null ? Math.max(textureNum , textureInfos.length) : textureNum;
			
			StringBuilder textures = new StringBuilder();
			for(int i=0; i<textureNum; i++) {
				if(i==face.getIndex())
					textures.append(texturePathTarget);
				else if(textureInfos!=null && i<textureInfos.length)
					textures.append(textureInfos[i]);
				textures.append(";");
			}

			attributeMap.put(shape, "ANALYSIS_TEXTURES", textures.toString());
			CEModelUtilities.setAttributeSource(shape, "/ce/rule/ANALYSIS_TEXTURES", CEObjectAttributeMap.OBJECT_UUID, model);

		}
	}

	//-------------------------------------------------------------------------
	BooleanAdapter getShowSplitLinesAdapter() {
		return showSplitLines;
	}

	//-------------------------------------------------------------------------
	static Frame getFrame(IFile ifile) throws IOException {
		// Reads the frame at the middle of the source, and try-with-resources closes the source
		// even when reading fails.
		try(IFrameSource source = FrameSourceSinkRegistry.newSource(WorkspaceResources.toFile(ifile))) {
			return source.getFrame(.5f); // go to middle
		}
	}

	//-------------------------------------------------------------------------
	private static FacadeContext createContext(Object o) {
		// Fills the context by selection type, using face 0 of a single-face shape. When no size
		// came from geometry, sx defaults to 1 and sy to the pixel aspect, so 1000 by 750 gives
		// 0.75. An IOException logs and returns null, which makes newFacade discard.
		FacadeContext context = new FacadeContext();
		try {
			if(o instanceof CESingleDerivableSource) {
				context.frame = setupFace(context, ((CESingleDerivableSource) o).getFace(0));
			} else if(o instanceof C3DBufferGeometry.Face) {
				context.frame = setupFace(context, (C3DBufferGeometry.Face) o);
			} else if(o instanceof IFile && context.frame==null) {
		        context.frame = setupFile(context, (IFile) o);
			}
			context.displayFrame = context.frame;
			if(context.sx==0) {
				context.sx = 1;
				context.sy = (float)context.frame.dimJ/(float)context.frame.dimI;
			}
		} catch(IOException e) {
			Activator.getDefault().log.severe("Error while opening image.", e);
			return null;
		}
		// The root tile is created only after the size and frame are set.
		context.rootTile = new Tile(context);
		context.model = getModel();
        return context;
	}

	//-------------------------------------------------------------------------
	private static Frame setupFile(FacadeContext context, IFile file) throws IOException {
        // An image facade covers the whole unit square as two triangles with identical texcoords;
        // wall.jpg gives the rule file gen_Facade_wall.cga and the start rule Facade.
        context.shape = null;
        context.face = null;
        context.startRule = "Facade";
        context.ruleFile = "gen_Facade_" + TextUtilities.getFileNameWithoutExtension(file.getName()) + ".cga";
		context.sx = 0;
		context.sy = 0;
		context.vertices = new float[] { 0,0,  1,0,  1,1,  0,0,  1,1,  0,1 };
		context.texCoords = new float[] { 0,0,  1,0,  1,1,  0,0,  1,1,  0,1 };
		context.texturePathSource = context.texturePathTarget = TextUtilities.toString(file.getFullPath());
        return getFrame(file);
	}

	//-------------------------------------------------------------------------
	private static Frame setupFace(FacadeContext context, C3DBufferGeometry.Face face) throws IOException {
		// Takes size from the normalized planar face and the UV bounds from its texcoords,
		// rectifies that UV quad of the face texture into a unit-square image, then resets the UVs
		// to full range and marks the texture for saving.
		context.shape = (CESingleDerivableSource) face.getContainer();
        context.face = face;
        context.texturePathSource = context.texturePathTarget = face.getTexturePath();

        context.startRule = getShapeSymbol(context.shape);
        context.ruleFile = getRuleFile(context.shape);

        C3DBufferGeometry.NormalizedPlanarFace nc = C3DBufferGeometry.createNormalizedPlanarFace(face, true);
		context.sx = nc.getXMax() - nc.getXMin();
		context.sy = nc.getYMax() - nc.getYMin();

		context.vertices = nc.getVertices();
		context.texCoords = nc.getTexCoords();
		if(context.texCoords!=null) {
			context.umin = Float.MAX_VALUE; 
			context.umax = -Float.MAX_VALUE; 
			context.vmin = Float.MAX_VALUE; 
			context.vmax = -Float.MAX_VALUE;
			for(int p=0; p<context.texCoords.length; p+=2) {
				context.umin = Math.min(context.umin, context.texCoords[p  ]);
				context.umax = Math.max(context.umax, context.texCoords[p  ]);
				context.vmin = Math.min(context.vmin, context.texCoords[p+1]);
				context.vmax = Math.max(context.vmax, context.texCoords[p+1]);
			}

			// rectify shape if required
			context.textureNeedsSaving = Math.abs(context.texCoords[1]-context.texCoords[3])>0.000001f;

			RectifyOp op = new RectifyOp();
			op.setClip(true);
			float[] uv = context.findUVSpaceQuadPoints();
			op.quadToUnitSquare(
				uv[0], uv[1],
				uv[2], uv[3],
				uv[4], uv[5],
				uv[6], uv[7]
			);

			// The texture is read from the assets folder of the current project through
			// texturePathTarget, which at this point still equals the face's own texture path.
			BufferedImage o = op.filter(
				getFrame(CEProjectFolders.resolveFile(CEFolder.ASSETS, CEFolder.getCurrentProject(), context.texturePathTarget, true)).toBufferedImage(),
				null
			);

			context.umin = 0; 
			context.umax = 1; 
			context.vmin = 0; 
			context.vmax = 1;
			context.texCoords = context.vertices.clone();
			context.textureNeedsSaving = true;
			context.dirty = true;

			return Frame.newFrame(o);
		} else {
			// A face without texcoords yields no frame; its size still comes from the geometry.
			return null;
		}
	}

	//-------------------------------------------------------------------------
	private static String getShapeSymbol(CESingleDerivableSource shape) {
		// Prefers the shape's start rule, then its name reduced to letters, digits, underscore,
		// dash and dot, and finally Mass for several faces or Shape for one.
		String s = shape.getStartRule();
		if(s!=null && !s.isEmpty())
			return s;
		s = shape.getName();
		if(s!=null && !s.isEmpty())
			return TextUtilities.filter(
				shape.getName(),
				"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-."
			);
		return shape.getFaceCount()>1 ? "Mass" : "Shape";
	}
	
	//-------------------------------------------------------------------------
	private static String getRuleFile(CESingleDerivableSource shape) {
		// Uses the shape name unfiltered, so a shape named Lot1 gives gen_Lot1.cga; unnamed shapes
		// get gen_unknown.cga.
		String s = shape.getName();
		if(s!=null && !s.isEmpty())
			return "gen_" + s + ".cga";
		return "gen_unknown.cga";
	}
}
