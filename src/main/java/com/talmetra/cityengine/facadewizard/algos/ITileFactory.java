package com.talmetra.cityengine.facadewizard.algos;

public interface ITileFactory 
{
	/**
	 * A tile is given by its minimum corner and its size on each axis.
	 */
	public ITile newTile(float minX, float minY, float width, float height);
}
