package com.talmetra.cityengine.facadewizard.commands;

import com.talmetra.cityengine.facadewizard.views.FacadeView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for the split-type command; it acts only on a FacadeView part.
 */
public class ChangeSplitTypeHandler extends AbstractHandler {

    public ChangeSplitTypeHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        //get the active part that is called
        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
        //if the action was called within the facadeview, it's type should be "facadeview"
        if (activePart instanceof FacadeView) {
            ((FacadeView) activePart).getFacadeTool().changeSplitType();
        }
        return null;
    }

}
