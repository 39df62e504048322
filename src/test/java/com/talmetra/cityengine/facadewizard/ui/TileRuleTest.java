/*
 * Writes the rule text of a small tile tree through Tile.rule into a string and checks the
 * generated split, repeat, texture, projection and LOD lines. The context is a 10 by 5 facade with
 * a 4 by 4 frame and an asset path, so the sizes in the rule are unit fractions times these.
 */
package com.talmetra.cityengine.facadewizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.corebounce.video.RGBA8Frame;
import org.junit.Test;

public class TileRuleTest {

	private final FacadeTool.FacadeContext ctx = new FacadeTool.FacadeContext();
	private final Tile root;

	public TileRuleTest() {
		ctx.sx = 10;
		ctx.sy = 5;
		ctx.frame = new RGBA8Frame(4, 4, 1);
		ctx.texturePathTarget = "/facades/assets/a.png";
		root = new Tile(ctx);
	}

	/**
	 * Writes the whole tree under the start rule Facade with the other arguments fixed. Each call
	 * produces fresh text, so a test can change the tree between calls.
	 */
	private String rule() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		root.rule(new PrintStream(bos), "Facade", "", 1, 0, 0, ctx);
		return bos.toString();
	}

	@Test
	public void rootRuleHasBothLodCasesWithTextureAndProjection() {
		String rule = rule();
		assertTrue(rule.startsWith("Facade -->\n\tcase LOD <= 0:\n\t\ttexture(\"/facades/assets/a.png\")\n"
				+ "\t\talignScopeToGeometry(zUp, 0, world.lowest)\n\t\tsetupProjection(0, scope.xy, '1.0000, '1.0000)\n"
				+ "\t\tprojectUV(0)\n\telse:\n\t\ttexture("));
	}

	@Test
	public void splitLineMarksFloatingSizesByMode() {
		root.splitXimpl(0.2f);
		root.getTiles()[1].splitXimpl(0.5f);
		// Splits at 0.2 and then 0.5 of width 10 give sizes 2, 3 and 5. By default only the last
		// size carries the floating ~ mark.
		assertTrue(rule().contains("\tsplit(x, noAdjust) { 2.00: Facade__1_1 | 3.00: Facade__1_2 | ~5.00: Facade__1_3 }\n"));
		root.getTiles()[0].setSplitMode(Tile.SplitMode.FLOATING);
		root.getTiles()[2].setSplitMode(Tile.SplitMode.FIXED);
		// With the first cell set to FLOATING and the last to FIXED, the ~ moves from the last
		// size to the first.
		assertTrue(rule().contains("{ ~2.00: Facade__1_1 | 3.00: Facade__1_2 | 5.00: Facade__1_3 }"));
	}

	@Test
	public void repeatIsWrittenAsFloatingCellAndTexturedFromTheSelectedCell() {
		root.repeatXimpl(0.25f);
		root.selectTile(0.6f, 0.5f);
		String rule = rule();
		// A repeat of 0.25 on width 10 is written as a single floating 2.50 cell followed by *.
		// The cell's projection scale of 4 is 1/0.25, and the offset -2 matches the selected point
		// 0.6 lying in the third cell.
		assertTrue(rule.contains("\tsplit(x, noAdjust) { ~2.50: Facade__1_1 }*\n"));
		assertTrue(rule.contains("Facade__1_1 -->\n\tsetupProjection(0, scope.xy, '4.0000, '1.0000, '-2.0000, '0.0000)\n\tprojectUV(0) "));
	}

	@Test
	public void raisedTileIsExtrudedAsCubeAndFlatTilesAreNot() {
		Tile[] rows = root.splitYimpl(0.5f);
		// Only the raised upper row gets an LOD case, with a cube extruded by its z of 2. The flat
		// lower row has no LOD and exactly one projectUV.
		rows[1].setZ(2f);
		String rule = rule();
		String upper = rule.substring(rule.indexOf("Facade__1_2 -->"));
		assertTrue(upper.contains("\tcase LOD <= 1:\n"));
		assertTrue(upper.contains("\t\ts('1, '1, 2.0) \n\t\tprimitiveCube() \n"));
		String lower = rule.substring(rule.indexOf("Facade__1_1 -->"), rule.indexOf("Facade__1_2 -->"));
		assertFalse(lower.contains("LOD"));
		assertEquals(1, lower.split("projectUV").length - 1);
	}
}
