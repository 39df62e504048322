/*
 * Exercises the Tile model in unit coordinates on a 10 by 5 facade. It covers splits that join a
 * row or nest, repeat counts, picking of edges and whole tiles, moving edges within their limits,
 * and the deep copy used for undo.
 */
package com.talmetra.cityengine.facadewizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileTest {

	private static final float E = 1e-5f;

	/**
	 * Each call builds a fresh context and root, so a test needing an independent tree calls it
	 * again.
	 */
	private static Tile root() {
		FacadeTool.FacadeContext ctx = new FacadeTool.FacadeContext();
		ctx.sx = 10;
		ctx.sy = 5;
		return new Tile(ctx);
	}

	@Test
	public void splitAlongTheParentsAxisJoinsItsRowAndAcrossNests() {
		Tile root = root();
		Tile[] halves = root.splitXimpl(0.4f);
		assertEquals(0.4f, halves[0].getX1(), E);
		// Splitting the right half along x, which is the root's own axis, adds a third tile to the
		// root's row instead of nesting two tiles under the half.
		halves[1].splitXimpl(0.7f);
		Tile[] row = root.getTiles();
		assertEquals(3, row.length);
		assertEquals(0.4f, row[1].getX0(), E);
		assertEquals(0.7f, row[1].getX1(), E);
		assertEquals(0.7f, row[2].getX0(), E);

		// A y split across the row nests instead: the root keeps 3 tiles, and the first cell gets
		// 2 rows over its x range 0..0.4.
		Tile[] rows = row[0].splitYimpl(0.5f);
		assertEquals(3, root.getTiles().length);
		assertEquals(2, row[0].getTiles().length);
		assertEquals(0.5f, rows[1].getY0(), E);
		assertEquals(0.4f, rows[1].getX1(), E);
	}

	@Test
	public void repeatCountIsRoundedAndClampedToOneUpTo128() {
		Tile root = root();
		// A size of 0.3 gives 1/0.3≈3.33 cells, rounded to 3 cells of 1/3. A size of 0 hits the
		// cap of 128 cells, and a negative size falls back to one cell.
		assertEquals(1f / 3, root.repeatXimpl(0.3f).getDX(), E);
		assertEquals(1f / 128, root().repeatXimpl(0f).getDX(), E);
		assertEquals(1f, root().repeatYimpl(-0.5f).getDY(), E);
	}

	@Test
	public void pickFindsEdgesRepeatEndsWholeTilesAndMissesOutside() {
		Tile root = root();
		Tile[] rows = root.splitYimpl(0.5f);
		// Within tolerance 0.01 of the edge at y=0.5, a pick just above grabs the upper row's MIN
		// edge. A pick below or exactly on the edge grabs the lower row's MAX edge.
		Tile.Pick edge = root.pickTile(0.3f, 0.505f, 0.01f);
		assertSame(rows[1], edge.getTile());
		assertEquals(Tile.MoveType.MIN, edge.getMoveType());
		assertEquals(0.5f, edge.getPickY(), E);
		assertFalse(edge.isMoveX());
		Tile.Pick lower = root.pickTile(0.3f, 0.495f, 0.01f);
		assertSame(rows[0], lower.getTile());
		assertEquals(Tile.MoveType.MAX, lower.getMoveType());
		assertEquals(Tile.MoveType.MAX, root.pickTile(0.3f, 0.5f, 0.01f).getMoveType());

		// Away from any edge, the pick returns the enclosing tile with MoveType NONE.
		Tile whole = root.pickTile(0.3f, 0.25f, 0.01f).getTile();
		assertSame(rows[0], whole);
		assertEquals(Tile.MoveType.NONE, root.pickTile(0.3f, 0.25f, 0.01f).getMoveType());

		Tile cell = rows[1].repeatXimpl(0.25f);
		// Near 0.5, the end of the second repeat cell, the pick is an x REPEAT move of the cell.
		// Elsewhere in the row it still returns the cell.
		Tile.Pick end = root.pickTile(0.49f, 0.75f, 0.02f);
		assertSame(cell, end.getTile());
		assertEquals(Tile.MoveType.REPEAT, end.getMoveType());
		assertTrue(end.isMoveX());
		assertSame(cell, root.pickTile(0.6f, 0.75f, 0.02f).getTile());

		// A pick at x=1.5 lies outside the facade, and a pick on the left border at x=0 also
		// returns null.
		assertNull(root.pickTile(1.5f, 0.5f, 0.01f));
		assertNull(root.pickTile(0f, 0.5f, 0.01f));
	}

	@Test
	public void moveStaysInsideTheNeighboursAndRescalesTheChildren() {
		Tile root = root();
		Tile[] rows = root.splitYimpl(0.5f);
		Tile[] cells = rows[0].splitXimpl(0.4f);
		// Moving the shared edge to 0.25 also lowers the top of the lower row and of its cells,
		// while their x split at 0.4 stays.
		rows[1].move(0.3f, 0.25f, Tile.MoveType.MIN);
		assertEquals(0.25f, rows[0].getY1(), E);
		assertEquals(0.25f, cells[1].getY1(), E);
		assertEquals(0.4f, cells[0].getX1(), E);

		// A target past 1 is clamped to 1 - 0.000001, and both rows still meet at the same y. A
		// target below 0 leaves the lower row a positive height.
		rows[0].move(0.3f, 2f, Tile.MoveType.MAX);
		assertEquals(1f - 0.000001f, rows[0].getY1(), E);
		assertEquals(rows[0].getY1(), rows[1].getY0(), 0f);
		rows[1].move(0.3f, -1f, Tile.MoveType.MIN);
		assertTrue(rows[0].getY1() > 0f);

		Tile cell = rows[1].repeatXimpl(0.25f);
		// Dragging the repeat end to 0.5 sets the cell width to 0.5.
		cell.move(0.5f, 0f, Tile.MoveType.REPEAT);
		assertEquals(0.5f, cell.getDX(), E);
	}

	@Test
	public void theUndoCopyIsDeepAndOwnsItsChildren() {
		Tile root = root();
		root.splitYimpl(0.5f);
		root.getTiles()[0].setZ(2f);
		// A copy made with a null first argument keeps z and has its own children, so splitting
		// inside the copy changes neither the root's count nor the root's second row.
		Tile copy = new Tile(null, root);
		assertEquals(2f, copy.getTiles()[0].getZ(), 0f);
		copy.getTiles()[0].splitYimpl(0.25f);
		copy.getTiles()[2].splitXimpl(0.5f);
		assertEquals(3, copy.getTiles().length);
		assertEquals(2, root.getTiles().length);
		assertEquals(0, root.getTiles()[1].getTiles().length);
	}
}
