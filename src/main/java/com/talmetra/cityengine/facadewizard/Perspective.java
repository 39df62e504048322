/*
 * Lays out the initial page with the editor area hidden: a left folder holding the resman view and
 * a right folder holding the facade view. The window advisor reads ID_RESMAN from here.
 */
package com.talmetra.cityengine.facadewizard;

import com.talmetra.cityengine.facadewizard.views.FacadeView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory
{
	static final String ID_RESMAN = "org.corebounce.resman.views.view.resman";
	
	@Override
	public void createInitialLayout(IPageLayout layout)
	{
	   // Remove editor
	   layout.setEditorAreaVisible( false );
	   
	   // The hidden editor area still serves as the anchor that both folders are split from.
	   String editorId = layout.getEditorArea();
	   IFolderLayout resman = layout.createFolder("left", IPageLayout.LEFT, 0.26f, editorId);
	   resman.addView(ID_RESMAN);
	   IFolderLayout facade = layout.createFolder("right", IPageLayout.RIGHT, 0.75f, editorId);
	   facade.addView(FacadeView.ID);
	}

}
