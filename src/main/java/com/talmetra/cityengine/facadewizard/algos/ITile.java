/*
 * A tile that splits along x or y, or repeats to a size.
 */
package com.talmetra.cityengine.facadewizard.algos;

public interface ITile 
{
	public ITile[] splitX(float s);
	public ITile[] splitY(float s);
	public ITile repeatX(float width);
	public ITile repeatY(float height);
}
