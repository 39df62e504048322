// Example facade algorithm: splits the facade into floors of a given height and draws the floor lines.
package com.talmetra.cityengine.facadewizard.floors;

import com.talmetra.cityengine.facadewizard.algos.AbstractAlgo;
import com.talmetra.cityengine.facadewizard.algos.ITile;
import com.talmetra.cityengine.facadewizard.algos.ITileFactory;

import org.corebounce.video.RGBA8Frame;

public class FloorsAlgo extends AbstractAlgo {
	private static final int P_FLOOR_HEIGHT = 2;

	@Override
	public String getId() {
		return "Floors";
	}

	/**
	 * The root tile covers the image in meters; it is split every floor height from the bottom,
	 * and layer 1 gets a line at each split.
	 */
	@Override
	public ITile run(ITileFactory factory, RGBA8Frame[] layers, double... params) {
		double floor = params[P_FLOOR_HEIGHT];
		if (floor <= 0)
			throw new IllegalArgumentException("Floor height must be positive: " + floor);
		double pixelHeight = params[P_Y_PIXEL_SIZE_IN_METERS];
		float width = (float) (layers[0].dimI * params[P_X_PIXEL_SIZE_IN_METERS]);
		float height = (float) (layers[0].dimJ * pixelHeight);
		ITile root = factory.newTile(0, 0, width, height);
		ITile top = root;
		for (double y = floor; y < height; y += floor) {
			top = top.splitY((float) y)[1];
			int row = layers[1].dimJ - 1 - (int) (y / pixelHeight);
			for (int i = 0; i < layers[1].dimI; i++)
				layers[1].setARGB(i, row, 0xFFFF0000);
		}
		return root;
	}

	@Override
	public Building run(float[] heights, RGBA8Frame[] buildingLayers, double... params) {
		return null;
	}

	@Override
	public Facade run(RGBA8Frame[] requiredLayers, double... params) {
		return null;
	}

	@Override
	public int getAlgoParamCount() {
		return 1;
	}

	@Override
	public void getAlgoParams(String[] names, double[] values) {
		names[0] = "Floor height (m)";
		values[0] = 3;
	}

	@Override
	public String[] getAlgoLayers() {
		return new String[] { "Floor lines" };
	}
}
