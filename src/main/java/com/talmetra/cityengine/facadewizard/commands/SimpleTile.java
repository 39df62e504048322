/*
 * An axis-aligned rectangle stored by its corners that records a binary split tree. Splitting sets
 * the tile's split kind and gives it two child rectangles whose parent field points back to it.
 * The repeat operations return null and build nothing.
 */
package com.talmetra.cityengine.facadewizard.commands;

import com.talmetra.cityengine.facadewizard.algos.ITile;

public class SimpleTile implements ITile {

	/**
	 * A tile stays TERMINAL until it is split; each later split overwrites both the type and the
	 * children.
	 */
	public enum Type { SPLITY, SPLITX, TERMINAL };
	
	private float x0, y0, x1, y1;
	
	private Type type = Type.TERMINAL;
	
	private SimpleTile parent;
	
	private SimpleTile[] children;
	
	public SimpleTile(float x0, float y0, float x1, float y1) {
		this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1;
	}

	public SimpleTile(SimpleTile parent, float x0, float y0, float x1, float y1) {
		this.parent = parent;
		this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1;
	}

	@Override
	public ITile[] splitX(float x) {
		type = Type.SPLITX;
		children = new SimpleTile[2];
		// Example: a tile from x0=0 to x1=10 split at x=4 gives children spanning 0..4 and 4..10,
		// each with full height; x is not checked against the range.
		children[0] = new SimpleTile(this, x0, y0, x, y1);
		children[1] = new SimpleTile(this, x, y0, x1, y1);
		System.out.println("splitX(" + x + ") : tile = " + this + ", child 0: " + children[0] + "; child 1: " + children[1]);
		return children;
	}

	@Override
	public ITile[] splitY(float y) {
		type = Type.SPLITY;
		children = new SimpleTile[2];
		children[0] = new SimpleTile(this, x0, y0, x1, y);
		children[1] = new SimpleTile(this, x0, y, x1, y1);
		System.out.println("splitY(" + y + ") : tile = " + this + ", child 0: " + children[0] + "; child 1: " + children[1]);
		return children;
	}

	@Override
	public ITile repeatX(float dx) {
		return null;
	}

	@Override
	public ITile repeatY(float dy) {
		return null;
	}
	
	SimpleTile[] getTiles() {
		return children;
	}
	
	public Type getType() {
		return type;
	}
	
	public float getDX() { return x1 - x0; }
	public float getDY() { return y1 - y0; }
	
	public SimpleTile getParent() {
		return parent;
	}
	
	public String toString() {
		String tp;
		if (type == Type.SPLITX)
			tp = "SPLITX";
		else if (type == Type.SPLITY)
			tp = "SPLITY";
		else
			tp = "TERM  ";
		// Shows width and height rather than the corners.
		return "[ " + (x1-x0) + " | " + (y1-y0) + " | " + tp + " ]";
	}
	
}
