package com.talmetra.cityengine.facadewizard.commands;

import com.talmetra.cityengine.facadewizard.views.FacadeView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Our sample handler extends AbstractHandler, an IHandler base class. 
 * @see org.eclipse.core.commands.IHandler
 * @see org.eclipse.core.commands.AbstractHandler
 */
public class SwitchToolHandler extends AbstractHandler {
    
    /**
     * Must equal the parameter id declared for the command, or getParameter returns null.
     */
    private static final String DIRECTION_PARAMETER_ID = "com.talmetra.cityengine.facadewizard.switchTool.direction";

    /**
     * The constructor.
     */
    public SwitchToolHandler() {
    }

    /**
     * the command has been executed, so extract the needed information
     * from the application context.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
        
        if( activePart instanceof FacadeView){
            FacadeView view = (FacadeView) activePart;
            // Only the exact string "Previous" passes true. Any other value, or a missing
            // parameter (null), passes false.
            String direction = event.getParameter(DIRECTION_PARAMETER_ID);
            view.getFacadeTool().switchToolMode("Previous".equals(direction));
        }
        return null;
    }
}
