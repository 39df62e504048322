/*
 * Creates tiles bound to the current facade context by dividing incoming coordinates by the
 * context scale. setContext must be called first, as the dialog does before each run. Example:
 * sx=2, x=10 and width=4 give a tile spanning 5 to 7.
 */
package com.talmetra.cityengine.facadewizard.ui;

import com.talmetra.cityengine.facadewizard.algos.ITile;
import com.talmetra.cityengine.facadewizard.algos.ITileFactory;

public class TileFactoryExt implements ITileFactory {

    private FacadeTool.FacadeContext context;
    
    @Override
    public ITile newTile(float x, float y, float width, float height) {
        return new Tile(null, context, x/context.sx, y/context.sy, (x+width)/context.sx, (y+height)/context.sy);
    }

    public void setContext(FacadeTool.FacadeContext context) {
        this.context = context;
    }

}
