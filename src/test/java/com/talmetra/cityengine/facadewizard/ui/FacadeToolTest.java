/*
 * Tests facade tool pieces that need no display: recovering the UV quad from triangle data,
 * cycling the tool and split modes, and the tile factory's scaling of algorithm coordinates.
 */
package com.talmetra.cityengine.facadewizard.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FacadeToolTest {

	@Test
	public void uvQuadOfTwoTrianglesCoveringTheUnitSquare() {
		FacadeTool.FacadeContext ctx = new FacadeTool.FacadeContext();
		// Two triangles share the diagonal (0,0)-(1,1). The expected quad lists lower-left,
		// lower-right, upper-right and upper-left in UV, at the umin, umax, vmin and vmax bounds.
		ctx.vertices = new float[] { 0,0,  1,0,  1,1,  0,0,  1,1,  0,1 };
		ctx.texCoords = new float[] { .2f,.1f,  .6f,.1f,  .6f,.9f,  .2f,.1f,  .6f,.9f,  .2f,.9f };
		ctx.umin = .2f; ctx.umax = .6f; ctx.vmin = .1f; ctx.vmax = .9f;
		assertArrayEquals(new float[] { .2f,.1f, .6f,.1f, .6f,.9f, .2f,.9f }, ctx.findUVSpaceQuadPoints(), 1e-6f);
	}

	@Test
	public void toolAndSplitModesCycleBothWays() {
		assertSame(FacadeTool.ToolMode.Y_REPEAT, FacadeTool.ToolMode.nextMode(FacadeTool.ToolMode.Y_SPLIT));
		// Z_ADJUST steps forward to Y_SPLIT, and Y_SPLIT steps back to Z_ADJUST. SplitMode
		// likewise steps from FLOATING forward to AUTO.
		assertSame(FacadeTool.ToolMode.Y_SPLIT, FacadeTool.ToolMode.nextMode(FacadeTool.ToolMode.Z_ADJUST));
		assertSame(FacadeTool.ToolMode.Z_ADJUST, FacadeTool.ToolMode.previousMode(FacadeTool.ToolMode.Y_SPLIT));
		assertSame(FacadeTool.ToolMode.X_SPLIT, FacadeTool.ToolMode.previousMode(FacadeTool.ToolMode.X_REPEAT));
		assertSame(Tile.SplitMode.FIXED, Tile.SplitMode.nextMode(Tile.SplitMode.AUTO));
		assertSame(Tile.SplitMode.AUTO, Tile.SplitMode.nextMode(Tile.SplitMode.FLOATING));
		assertSame(Tile.SplitMode.FLOATING, Tile.SplitMode.previousMode(Tile.SplitMode.AUTO));
	}

	@Test
	public void tileFactoryDividesAlgorithmCoordinatesByTheScale() {
		FacadeTool.FacadeContext ctx = new FacadeTool.FacadeContext();
		ctx.sx = 2;
		ctx.sy = 4;
		TileFactoryExt factory = new TileFactoryExt();
		factory.setContext(ctx);
		// With sx=2 and sy=4, origin (100,40) and size (50,20) give x 50..75 and y 10..15, since
		// each coordinate is divided by its axis scale.
		Tile tile = (Tile) factory.newTile(100, 40, 50, 20);
		assertEquals(50f, tile.getX0(), 0f);
		assertEquals(75f, tile.getX1(), 0f);
		assertEquals(10f, tile.getY0(), 0f);
		assertEquals(15f, tile.getY1(), 0f);
	}
}
