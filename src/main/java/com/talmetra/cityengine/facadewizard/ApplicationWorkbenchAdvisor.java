/*
 * Gives the workbench one window advisor for each new window and opens windows in the perspective
 * whose fixed id is declared below.
 */
package com.talmetra.cityengine.facadewizard;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor 
{
	private static final String PERSPECTIVE_ID = "com.talmetra.cityengine.facadewizard.perspective";

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
    {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }
    
    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }
    
}
