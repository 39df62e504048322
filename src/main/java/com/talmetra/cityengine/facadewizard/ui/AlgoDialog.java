/*
 * A non-modal dialog that edits an algorithm's numeric parameters, runs the algorithm on the
 * facade view's current image, and lets the user pick which result layers are blended into the
 * displayed texture. The constructor reads parameter names and defaults into parallel arrays, and
 * text fields edit those arrays in place. Run passes the parameters, prefixed with the pixel
 * sizes, to the algorithm together with one frame per layer. Each run is recorded as an undoable
 * change of the root tile, and toggling a layer checkbox reblends the stored frames.
 */
package com.talmetra.cityengine.facadewizard.ui;

import com.talmetra.cityengine.facadewizard.Activator;
import com.talmetra.cityengine.facadewizard.I18N;
import com.talmetra.cityengine.facadewizard.algos.AbstractAlgo;
import com.talmetra.cityengine.facadewizard.views.FacadeView;

import org.corebounce.adapters.DoubleAdapter;
import org.corebounce.operations.OperationManager;
import org.corebounce.rcp.Log;
import org.corebounce.ui.DefaultSelectionListener;
import org.corebounce.ui.ResizableTitleAreaDialog;
import org.corebounce.ui.SWTUtilities;
import org.corebounce.util.ArrayUtilities;
import org.corebounce.util.NumberUtilities;
import org.corebounce.video.Frame;
import org.corebounce.video.RGBA8Frame;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AlgoDialog extends ResizableTitleAreaDialog {

    private final static Log log = Activator.getDefault().log;

    IFacadeView view;
    
    AbstractAlgo algo;
    
    private String[] paramNames;

    /**
     * Edited in place by the text field adapters and read again on each run.
     */
    double[] params;
    
    /**
     * One frame per layer checkbox: index 0 is the facade image, followed by one frame per
     * algorithm layer; null until the first successful run.
     */
    RGBA8Frame[] frames;  

    /**
     * Its children are the layer checkboxes in frame order, followed by the split-lines checkbox;
     * blendLayers relies on this order.
     */
    Group layers;
    
    public AlgoDialog(IFacadeView view, AbstractAlgo algo) {
        super(view.getSite().getShell());
        this.view = view;
        this.algo = algo;
        // Both arrays are sized from the algorithm's count and filled by it, so names and values
        // stay aligned by index.
        paramNames = new String[algo.getAlgoParamCount()];
        params = new double[algo.getAlgoParamCount()];
        algo.getAlgoParams(paramNames, params);
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
        // open() returns at once, so the view stays usable while the dialog is shown.
        setBlockOnOpen(false);
    }
    
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, true);
        layout.marginHeight = 0; layout.marginWidth = 0; layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        container.setFont(parent.getFont());
        SWTUtilities.hline(container, 2);
        
        for (int i = 0; i < algo.getAlgoParamCount(); i++) {
            // Each adapter captures its own index, so its field writes back to the matching slot
            // of params.
            final int paramIndex = i;
            DoubleAdapter adapter = new DoubleAdapter() {
                @Override
                protected Double getFromModel() { return NumberUtilities.valueOf(params[paramIndex]); }
                @Override
                protected void setModelTo(Double value) { params[paramIndex] = value; }
            };
            Label l = new Label(container, SWT.NONE); l.setText(paramNames[i]);
            Text t = new Text(container, SWT.BORDER);
            t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            adapter.register(t);
        }
        
        layers = new Group(container, SWT.NONE);
        layers.setText(I18N.LAYERS.value());
        layers.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
        layers.setLayout(new FillLayout(SWT.VERTICAL));
        addLayer(layers, I18N.FACADE_IMAGE.value(), true);
        for (String name : algo.getAlgoLayers()) {
            // Layers whose name starts with a dot start unchecked and are left out of the first
            // blend.
            addLayer(layers, name, !name.startsWith("."));
        }

        Button b = new Button(layers, SWT.CHECK);
        b.setText(I18N.SPLIT_LINES.value());
        if (view instanceof FacadeView)
            ((FacadeView)view).getFacadeTool().getShowSplitLinesAdapter().register(b);
        
        return container;
    }
    
    private void addLayer(Group layers, String name, boolean checked) {
        Button layer = new Button(layers, SWT.CHECK);
        layer.setText(name);
        layer.setSelection(checked);
        layer.addSelectionListener(new DefaultSelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                blendLayers();
                if (view instanceof FacadeView)
                    ((FacadeView)view).getFacadeTool().updateAll();
            }
        });
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, I18N.RUN.value(), true);
        createButton(parent, IDialogConstants.CANCEL_ID, I18N.CLOSE.value(), false);
    }
    
    @Override
    protected void okPressed() {
        try {
            setErrorMessage(null);
            if (view instanceof FacadeView) {
                FacadeTool facadeTool = ((FacadeView)view).getFacadeTool();
                // The factory must have the current context before the algorithm creates tiles
                // through it.
                if (view.getFactory() instanceof TileFactoryExt)
                    ((TileFactoryExt)view.getFactory()).setContext(facadeTool.getContext());
                if (facadeTool.getContext() != null) {
                    frames = new RGBA8Frame[algo.getAlgoLayers().length + 1];
                    Frame frame = facadeTool.getContext().frame;
                    if (frame instanceof RGBA8Frame) {
                        // An RGBA8 source frame is used as is; any other kind is copied into a new
                        // RGBA8 frame of the same size. The remaining frames start blank for the
                        // algorithm to fill.
                        frames[0] = (RGBA8Frame)frame;
                    } else {
                        frames[0] = new RGBA8Frame(frame.dimI, frame.dimJ, 1);
                        Frame.copyTo(frame, frames[0]);
                    }
                    for (int i = 1; i < frames.length; i++)
                        frames[i] = new RGBA8Frame(frame.dimI, frame.dimJ, 1);
                    // The two prepends give x pixel size, y pixel size, then the user parameters;
                    // for params {a, b} the algorithm receives {x, y, a, b}.
                    double[] realParams = ArrayUtilities.prepend(facadeTool.getContext().yPixelSizeInMeters, params);
                    realParams = ArrayUtilities.prepend(facadeTool.getContext().xPixelSizeInMeters, realParams);
                    // The undo state holds the root from before the run.
                    FacadeOperations.ModifyFacadeState state = new FacadeOperations.ModifyFacadeState(facadeTool);
                    facadeTool.getContext().rootTile = (Tile) algo.run(view.getFactory(), frames, realParams);
                    blendLayers();
                    // Committing hands the state, which holds the pre-run root, to the operation
                    // manager; undo later swaps that root back in through FacadeOperations.
                    FacadeOperations.modifyFacade(OperationManager.OP.COMMIT, FacadeTool.getUndoContext(), state);
                    facadeTool.updateAll();
                }
            }
        } catch (Throwable e) {
            // Any failure is logged and shown in the title area. super.okPressed is never called
            // here, so Run does not close the dialog.
            log.severeNoDialog(e);
            setErrorMessage(e.getClass().getName() + ":" + e.getMessage());
        }
    }

    void blendLayers() {
        // Before the first run there is nothing to blend.
        if (frames == null)
            return;
        RGBA8Frame layeredFrame = new RGBA8Frame(frames[0].dimI, frames[0].dimJ, 1);
        int i = 0;
        // Checkbox i maps to frames[i], and the guard skips the trailing split-lines checkbox.
        // Example: with two algorithm layers, frames has length 3, so the split-lines box at index
        // 3 is ignored.
        for (Control c : layers.getChildren()) {
            if (((Button)c).getSelection() && (i < frames.length))
                layeredFrame.add(frames[i]);
            ++i;
        }
        if (view instanceof FacadeView) {
            FacadeTool facadeTool = ((FacadeView)view).getFacadeTool();
            facadeTool.getContext().displayFrame = layeredFrame;
            facadeTool.updateTexture();
        }
    }

    @Override
    protected Point getDefaultSize() {
        return new Point(500, 300);
    }
}
