/*
 * Builds the window's menu bar from standard workbench actions. makeActions creates undo, redo,
 * preferences and quit for the given window and registers them, and fillMenuBar then places them
 * in a File menu and an Edit menu. The fields carry the actions from one call to the other, so the
 * menus can only be filled after makeActions has run.
 */
package com.talmetra.cityengine.facadewizard;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * ActionBarAdvisor implementation.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor 
{
    private ActionFactory.IWorkbenchAction exitAction;
    private ActionFactory.IWorkbenchAction showPreferencesAction;
    private ActionFactory.IWorkbenchAction undoAction;
    private ActionFactory.IWorkbenchAction redoAction;
    
    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }
    
    protected void makeActions(IWorkbenchWindow window) {
    	// register hands each action to the advisor, which activates its key binding and disposes
    	// it when the window closes.
    	register(undoAction = ActionFactory.UNDO.create(window));
    	register(redoAction = ActionFactory.REDO.create(window));
    	register(showPreferencesAction = ActionFactory.PREFERENCES.create(window));
        register(exitAction = ActionFactory.QUIT.create(window));
    }

    protected void fillMenuBar(IMenuManager menuBar) {
    	menuBar.add(createFileMenu());
    	menuBar.add(createEditMenu());
    }
    
	private MenuManager createFileMenu() {
		// The second argument is the menu id that contributions use to find this menu; the first
		// is the label, with & marking its mnemonic.
		MenuManager menu = new MenuManager("&File", "ceFile");
		menu.add(exitAction);
		return menu;
	}

	private MenuManager createEditMenu() {
		MenuManager menu = new MenuManager("&Edit", "edit");
		menu.add(undoAction);
		menu.add(redoAction);		
		menu.add(new Separator());
		menu.add(new ActionContributionItem(showPreferencesAction));
		return menu;
	}

}
