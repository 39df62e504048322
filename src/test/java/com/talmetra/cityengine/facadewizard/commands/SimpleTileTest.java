/*
 * Checks the simple tile factory and its tiles. A split changes the parent's type from TERMINAL to
 * SPLITX or SPLITY and records the parent on each of its two children.
 */
package com.talmetra.cityengine.facadewizard.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SimpleTileTest {

	@Test
	public void splitsMakeTwoChildrenAndRecordTheirType() {
		SimpleTile tile = (SimpleTile) new SimpleTileFactory().newTile(0, 0, 4, 2);
		// Splitting the 4 wide tile at x=1 gives widths 1 and 3.
		SimpleTile[] x = (SimpleTile[]) tile.splitX(1);
		assertSame(SimpleTile.Type.SPLITX, tile.getType());
		assertEquals(1f, x[0].getDX(), 0f);
		assertEquals(3f, x[1].getDX(), 0f);
		assertSame(tile, x[1].getParent());
		SimpleTile[] y = (SimpleTile[]) x[1].splitY(0.5f);
		assertSame(SimpleTile.Type.SPLITY, x[1].getType());
		assertEquals(0.5f, y[0].getDY(), 0f);
		assertEquals(1.5f, y[1].getDY(), 0f);
		assertSame(SimpleTile.Type.TERMINAL, y[1].getType());
	}

	@Test
	public void factoryTakesOriginAndSize() {
		SimpleTile tile = (SimpleTile) new SimpleTileFactory().newTile(10, 5, 4, 2);
		assertEquals(4f, tile.getDX(), 0f);
		assertEquals(2f, tile.getDY(), 0f);
		// With origin 10, a split at 11 leaves a first child 1 wide, so split positions are
		// measured in the same frame as the origin.
		assertEquals(1f, ((SimpleTile) tile.splitX(11)[0]).getDX(), 0f);
	}
}
