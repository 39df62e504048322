/*
 * Adapts the tile factory interface to SimpleTile by turning an origin plus a size into corner
 * coordinates, so x0=2 with dx=3 gives x1=5.
 */
package com.talmetra.cityengine.facadewizard.commands;

import com.talmetra.cityengine.facadewizard.algos.ITile;
import com.talmetra.cityengine.facadewizard.algos.ITileFactory;

public class SimpleTileFactory implements ITileFactory {

	public SimpleTileFactory() {
	}

	@Override
	public ITile newTile(float x0, float y0, float dx, float dy) {
		return new SimpleTile(x0, y0, x0 + dx, y0 + dy);
	}
}
