/*
 * Action that shows the facade view under the localized beta label and stays enabled for any
 * selection.
 */
package com.talmetra.cityengine.facadewizard.actions;

import com.talmetra.cityengine.facadewizard.I18N;
import com.talmetra.cityengine.facadewizard.views.FacadeView;

import org.corebounce.ui.WorkbenchUtilities;
import org.corebounce.ui.actions.ShowViewAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ShowFacadeViewAction extends ShowViewAction
{
	
	public ShowFacadeViewAction()
	{
		// The window is fetched at construction, so the action is bound to whichever window is
		// active at that moment.
		super(WorkbenchUtilities.getActiveWorkbenchWindow(), FacadeView.ID, I18N.FACADE_WIZARD_BETA2.value());
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(true);
	}
}
