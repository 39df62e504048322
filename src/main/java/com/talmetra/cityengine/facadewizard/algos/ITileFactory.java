package com.talmetra.cityengine.facadewizard.algos;

public interface ITileFactory 
{
	/**
	 * A tile is given by its minimum and maximum corner on each axis.
	 */
	public ITile newTile(float minX, float minY, float maxX, float maxY);
}
