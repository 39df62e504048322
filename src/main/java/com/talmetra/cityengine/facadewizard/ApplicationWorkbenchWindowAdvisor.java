/*
 * Configures the main window and links the resource-manager views to the facade view. Before the
 * window opens, it sets the size, title and bars. After it opens, it shows the facade view and, if
 * the resman view is installed, registers itself as a selection listener on each resman part.
 * Selecting a pixmap file there then loads that file into the first facade view's tool and starts
 * a new facade.
 */
package com.talmetra.cityengine.facadewizard;

import com.talmetra.cityengine.facadewizard.views.FacadeView;

import org.corebounce.ui.SelectionUtilities;
import org.corebounce.ui.WorkbenchUtilities;
import org.corebounce.util.TextUtilities;
import org.corebounce.video.StillFrameSource;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor implements ISelectionChangedListener 
{
	
	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }
    
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }
    
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // The window opens at 1024x768, and the cool bar is hidden, so the menus built by
        // ApplicationActionBarAdvisor carry the actions.
        configurer.setInitialSize(new Point(1024, 768));
        configurer.setShowCoolBar(false);
        configurer.setShowStatusLine(true);
        configurer.setTitle(I18N.FACADEWIZARD.value());
    }
    
    public void postWindowOpen() {
    	try {
        	// show facade view
        	WorkbenchUtilities.getActivePage().showView(FacadeView.ID);

        	// init views
            if(WorkbenchUtilities.getViewDescriptor(Perspective.ID_RESMAN)!=null) {
            	WorkbenchUtilities.getActivePage().showView(Perspective.ID_RESMAN);
            	for(IViewReference reference : WorkbenchUtilities.getViews(Perspective.ID_RESMAN))
            	{
            		IWorkbenchPart part = reference.getPart(true);
            		if(part!=null)
            			part.getSite().getSelectionProvider().addSelectionChangedListener(this);
            	}
            }
    	}
    	catch(Throwable t) {}
    }

	/**
	 * The file is passed on as if it had been selected in the first open resman part, which need
	 * not be the source of the event. Only the first pixmap file in a selection is used. If no
	 * facade view exists, every element is tried and nothing happens.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		for(IViewReference reference : WorkbenchUtilities.getViews(Perspective.ID_RESMAN))
		{
    		IWorkbenchPart part = reference.getPart(true);
    		if(part!=null)
    		{
    			for(Object element : SelectionUtilities.elements(event))
    				if(element instanceof IFile && TextUtilities.hasFileExtension(((IFile)element).getName(), StillFrameSource.getPixmapExtensions()))
    				{
    					// Only the first facade view found receives the file, as a selection of its own.
    					FacadeView[] views = WorkbenchUtilities.getViews(FacadeView.class, true);
    					if(views.length==0)
    						continue;
    					FacadeView view = views[0];
    					view.getFacadeTool().selectionChanged(part, new StructuredSelection(element));
    					view.getFacadeTool().newFacade();
    					return;
    				}
    		}
		}
	}
    
}
