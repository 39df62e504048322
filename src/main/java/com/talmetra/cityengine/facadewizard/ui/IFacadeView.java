/*
 * Exposes a view's site, whose shell parents dialogs, and the tile factory that algorithms build
 * with.
 */
package com.talmetra.cityengine.facadewizard.ui;

import com.talmetra.cityengine.facadewizard.algos.ITileFactory;

import org.eclipse.ui.IWorkbenchPartSite;

public interface IFacadeView {

    public IWorkbenchPartSite getSite();

    public ITileFactory getFactory();

}
