/*
 * Base for facade analysis algorithms that read RGBA8 image layers plus numeric parameters. There
 * are three run variants: one builds a tile tree through a factory, one returns window rows for
 * each wall of a building, and one returns window rows for each layer of a facade. Each subclass
 * reports its parameter count, its parameter names and values, and the layer names it requires.
 */
package com.talmetra.cityengine.facadewizard.algos;

import org.corebounce.video.RGBA8Frame;

public abstract class AbstractAlgo
{
	// parameter indices
	public static final int P_X_PIXEL_SIZE_IN_METERS = 0;
	public static final int P_Y_PIXEL_SIZE_IN_METERS = 1;
	
	public static class Facade
	{
		public float[] windowRows;
		public float[][] windowRowWindows;
		
		public Facade(int layerCount)
		{
			// Each layer's rows stay null until setWindowRowWindows fills them, and a layer index
			// outside 0 to layerCount-1 makes the store throw.
			windowRowWindows = new float[layerCount][];
		}

		public void setWindowRowWindows(int layer, float[] rowWindows)
		{
			windowRowWindows[layer] = rowWindows;
		}
	}
	
	public static class Building
	{
		public float[] windowRows;
		public float[][] wallWindowRows;
		
		Building(int wallCount)
		{
			wallWindowRows = new float[wallCount][];
		}

		public void setWallWindowRows(int wall, float[] rowWindows)
		{
			wallWindowRows[wall] = rowWindows;
		}
	}

	public abstract String getId();
	public abstract ITile run(ITileFactory factory, RGBA8Frame[] layers, double... params);
	public abstract Building run(float[] heights, RGBA8Frame[] buildingLayers, double... params);
	public abstract Facade run(RGBA8Frame[] requiredLayers, double... params);
	public abstract int getAlgoParamCount();
	public abstract void getAlgoParams(String[] names, double[] values);
	public abstract String[] getAlgoLayers();
	
}
