/*
 * Keeps a facade layout as a tree of rectangles in unit coordinates, where each node is split
 * along x or y into sorted children, repeated along x or y through one template child, or left as
 * a leaf. Picking and selection walk down the tree, and points inside repeated regions are folded
 * back into the template with a modulo. move edits a border shared by two siblings, or a repeat
 * count, and recalc then pushes the new bounds down through the subtree. rule prints the tree as
 * grammar rules with UV projection and optional extrusion, and render draws outlines and
 * highlights through two shared static VBO builders, which must be created with initStaticData
 * before any render and released with disposeStaticData afterwards.
 */
package com.talmetra.cityengine.facadewizard.ui;

import com.esri.renderer.IRenderer.IImmutableState;
import com.esri.renderer.tools.MatricesStack;
import com.talmetra.cityengine.facadewizard.algos.ITile;
import com.talmetra.cityengine.facadewizard.ui.FacadeTool.FacadeContext;
import com.talmetra.cityengine.facadewizard.ui.FacadeTool.ToolMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.media.opengl.GL4;

import org.corebounce.lib3d2.C3DColor;
import org.corebounce.lib3d2.C3DContext;
import org.corebounce.lib3d2.C3DUtilities;
import org.corebounce.lib3d2.buffers.C3DVboBuilder;
import org.corebounce.util.TextUtilities;

public final class Tile implements ITile {
    
    /**
     * Upper bound on any repeat count, applied in repeatXimpl, repeatYimpl and move; a zero-width
     * template gives an infinite ratio that rounds to Integer.MAX_VALUE and is clamped to this
     * value.
     */
    private static final int MAX_REPEAT = 128;
    
    /**
     * Keeps dragged borders strictly inside their neighbours in limitWithEpsilon, and decides when
     * UV offsets or the minimum z count as zero in the printed rules.
     */
    private static final float EPSILON = 0.000001f;
    
    /**
     * Split sizes are printed with two decimals, so SPLIT_PRECISION is 0.01.
     */
    private static final int SPLIT_DIGITS = 2;
    private static final float SPLIT_PRECISION = (float) Math.pow(10.0, -SPLIT_DIGITS);
    
    /**
     * UV scales and offsets are printed with four decimals, so UV_PRECISION is 0.0001.
     */
    private static final int UV_DIGITS = 4;
    private static final float UV_PRECISION = (float) Math.pow(10.0, -UV_DIGITS);
    
    /**
     * Shared by every tile; each draw bakes a colour and refills the builder, so render must not
     * be called before initStaticData.
     */
    private static C3DVboBuilder vboBuilderSplit = null;
    private static C3DVboBuilder vboBuilderRect = null;
    
    /**
     * Orders split children by their start coordinate; move and pickTile rely on this order to
     * find a tile's neighbours with indexOf plus or minus one.
     */
    private static final Comparator<Tile> xComparator = new Comparator<Tile>() {
        @Override
        public int compare(Tile o1, Tile o2) {
            return Float.compare(o1.x0, o2.x0);
        }
    };
    
    private static final Comparator<Tile> yComparator = new Comparator<Tile>() {
        @Override
        public int compare(Tile o1, Tile o2) {
            return Float.compare(o1.y0, o2.y0);
        }
    };
    
    /**
     * Bounds in unit facade space; the root starts as 0..1, and the public split and repeat
     * methods divide world coordinates by ctx.sx or ctx.sy to reach this space.
     */
    private float x0;
    private float y0;
    private float x1;
    private float y1;
    
    /**
     * Height of the tile; render divides it by ctx.sx to match the unit x/y space, while rule
     * prints it unscaled relative to ctx.zmin.
     */
    private float z;
    
    /**
     * Only affects how this tile's size is written inside its parent's split line (see getWidth)
     * and whether render draws a split-mode marker.
     */
    private SplitMode splitMode;
    /**
     * Every method tests the four layout flags in the order splitX, splitY, repeatX, repeatY, so
     * the first one set decides how tiles is read: as sorted children for a split, or as one
     * template at index 0 for a repeat.
     */
    private boolean splitX;
    private boolean splitY;
    private int repeatX;
    private int repeatY;
    
    // index of the selected repetition within a repeat tile
    private int selector;
    
    /**
     * Null only for the root; move and rule use this to tell the root apart and to reach siblings.
     */
    private Tile parent;
    
    private List<Tile> tiles;
    
    /**
     * Shared by every tile of a tree and never copied, including by the copy constructor.
     */
    private final FacadeContext ctx;
    
    private static final String NO_ADJUST = ", noAdjust";
    
    /**
     * Must run before the first render, because drawRect and drawSplitMode fill these builders
     * without a null check.
     */
    public static void initStaticData() {
        vboBuilderSplit = new C3DVboBuilder();
        vboBuilderRect = new C3DVboBuilder();
    }
    
    /**
     * Replaces each builder with whatever tryDispose returns, so the pair is set up again only
     * through initStaticData.
     */
    public static void disposeStaticData() {
        vboBuilderSplit = (C3DVboBuilder) C3DUtilities.tryDispose(vboBuilderSplit);
        vboBuilderRect = (C3DVboBuilder) C3DUtilities.tryDispose(vboBuilderRect);
    }
    
    /**
     * Creates a root covering the unit square at height zero with no layout and AUTO sizing.
     */
    public Tile(FacadeContext ctx) {
        this.ctx = ctx;
        
        tiles = new ArrayList<>();
        
        x0 = 0;
        y0 = 0;
        x1 = 1;
        y1 = 1;
        
        z = 0;
        
        splitMode = SplitMode.AUTO;
    }
    
    /**
     * Deep copy: every field of the source tile is copied, and each child is copied recursively
     * with its parent pointing at the new copy, while ctx stays shared.
     */
    public Tile(Tile parent, Tile root) {
        this.ctx = root.ctx;
        
        tiles = new ArrayList<>();
        
        x0 = root.x0;
        y0 = root.y0;
        x1 = root.x1;
        y1 = root.y1;
        
        z = root.z;
        
        splitMode = root.splitMode;
        splitX = root.splitX;
        splitY = root.splitY;
        repeatX = root.repeatX;
        repeatY = root.repeatY;
        
        selector = root.selector;
        
        this.parent = parent;
        
        // add sets each copied child's parent to this, so the copied subtree never points back
        // into the source tree.
        for (Tile t : root.tiles) {
            add(new Tile(this, t));
        }
    }
    
    /**
     * Child constructor: starts from the root defaults and then takes explicit bounds, inheriting
     * the parent's height when a parent is given.
     */
    Tile(Tile parent, FacadeContext ctx, float x0, float y0, float x1, float y1) {
        this(ctx);
        
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        
        this.parent = parent;
        
        // A null parent keeps z at zero from the delegated constructor.
        if (parent != null) {
            z = parent.z;
        }
    }
    
    /**
     * Returns a new array, so reordering it does not change the child list.
     */
    Tile[] getTiles() {
        return tiles.toArray(new Tile[tiles.size()]);
    }
    
    /**
     * Every child added through here gets its parent pointer set before it joins the list.
     */
    private void add(Tile p) {
        p.parent = this;
        
        tiles.add(p);
    }
    
    public float getX0() {
        return x0;
    }
    
    public float getX1() {
        return x1;
    }
    
    public float getY0() {
        return y0;
    }
    
    public float getY1() {
        return y1;
    }
    
    public float getDX() {
        return x1 - x0;
    }
    
    public float getDY() {
        return y1 - y0;
    }
    
    public float getZ() {
        return z;
    }
    
    public void setZ(float z) {
        this.z = z;
    }
    
    public void setSplitMode(SplitMode mode) {
        splitMode = mode;
    }
    
    public SplitMode getSplitMode() {
        return splitMode;
    }
    
    /**
     * Sets the selector of each repeat tile on the path to the point; points on x0 or y0 or
     * outside the tile are ignored, because the test is half-open.
     */
    public void selectTile(float x, float y) {
        if (x <= x0 || x > x1 || y <= y0 || y > y1) {
            return;
        }
        
        // All split children get the point, but only the one whose bounds contain it passes its
        // own range test.
        if (splitX || splitY) {
            for (Tile p : tiles) {
                p.selectTile(x, y);
            }
        } else if (repeatX > 0) {
            // Example: x0=0, x1=1, repeatX=4, x=0.6 gives selector 2, and the next line maps x to
            // 0.6 % 0.25 = 0.1 inside the template.
            selector = (int) ((x - x0) / (x1 - x0) * repeatX);
            
            x = x0 + (x - x0) % ((x1 - x0) / repeatX);
            
            tiles.get(0).selectTile(x, y);
        } else if (repeatY > 0) {
            selector = (int) ((y - y0) / (y1 - y0) * repeatY);
            
            y = y0 + (y - y0) % ((y1 - y0) / repeatY);
            
            tiles.get(0).selectTile(x, y);
        }
    }
    
    /**
     * Returns the border within distance d of the point if there is one, otherwise a plain pick on
     * the deepest leaf, or null when the point lies outside this tile; each Pick is bound to the
     * tile it names through p.new.
     */
    public Pick pickTile(float x, float y, float d) {
        if (x <= x0 || x > x1 || y <= y0 || y > y1) {
            return null;
        }
        
        // A split's outer edges are the parent's own edges, so the first child's start and the
        // last child's end are never offered as movable borders.
        if (splitX) {
            for (Tile p : tiles) {
                // MIN picks the border a child shares with the child before it, MAX the one it
                // shares with the child after it; moveX records that the border is vertical.
                if (p != tiles.get(0) && x >= p.x0 && x < p.x0 + d) {
                    return p.new Pick(p.x0, y, true, MoveType.MIN);
                } else if (p != tiles.get(tiles.size() - 1) && x >= p.x1 - d && x <= p.x1) {
                    return p.new Pick(p.x1, y, true, MoveType.MAX);
                } else {
                    Pick pick = p.pickTile(x, y, d);
                    
                    if (pick != null) {
                        return pick;
                    }
                }
            }
        } else if (splitY) {
            for (Tile p : tiles) {
                if (p != tiles.get(0) && y >= p.y0 && y < p.y0 + d) {
                    return p.new Pick(x, p.y0, false, MoveType.MIN);
                } else if (p != tiles.get(tiles.size() - 1) && y >= p.y1 - d && y <= p.y1) {
                    return p.new Pick(x, p.y1, false, MoveType.MAX);
                } else {
                    Pick pick = p.pickTile(x, y, d);
                    
                    if (pick != null) {
                        return pick;
                    }
                }
            }
        } else if (repeatX > 0) {
            // Only the template is picked; the point is folded into its first repetition so the
            // template's own bounds apply.
            Tile p = tiles.get(0);
            
            float px = x0 + (x - x0) % ((x1 - x0) / repeatX);
            
            // A hit near the template's far edge changes the repeat count, for example a template
            // of 0..0.25 with d=0.02 reacts for folded x in (0.23, 0.25].
            if (px > p.x1 - d && px <= p.x1) {
                return p.new Pick(p.x1, y, true, MoveType.REPEAT);
            } else {
                return p.pickTile(px, y, d);
            }
        } else if (repeatY > 0) {
            Tile p = tiles.get(0);
            
            float py = y0 + (y - y0) % ((y1 - y0) / repeatY);
            
            if (py > p.y1 - d && py <= p.y1) {
                return p.new Pick(x, p.y1, false, MoveType.REPEAT);
            } else {
                return p.pickTile(x, py, d);
            }
        }
        
        // Leaf or unstructured tile: a plain pick with MoveType.NONE.
        return new Pick(x, y);
    }
    
    /**
     * px is in unit space and is not clamped, so callers must pass a value between x0 and x1.
     */
    public Tile[] splitXimpl(float px) {
        Tile[] t = new Tile[2];
        
        // When the parent is already split along x, this tile is swapped for two siblings rather
        // than nested, so splits on one axis stay flat; the replaced tile and its subtree are
        // dropped.
        if (parent != null && parent.splitX) {
            parent.tiles.remove(this);
            
            parent.tiles.add(t[0] = new Tile(parent, ctx, x0, y0, px, y1));
            parent.tiles.add(t[1] = new Tile(parent, ctx, px, y0, x1, y1));
            
            parent.sort();
        } else {
            splitX = true;
            
            tiles.add(t[0] = new Tile(this, ctx, x0, y0, px, y1));
            tiles.add(t[1] = new Tile(this, ctx, px, y0, x1, y1));
            
            // Sorting keeps the new halves in x order so neighbour lookups by index stay correct.
            sort();
        }
        
        return t;
    }
    
    public Tile[] splitYimpl(float py) {
        Tile[] t = new Tile[2];
        
        if (parent != null && parent.splitY) {
            parent.tiles.remove(this);
            
            parent.tiles.add(t[0] = new Tile(parent, ctx, x0, y0, x1, py));
            parent.tiles.add(t[1] = new Tile(parent, ctx, x0, py, x1, y1));
            
            parent.sort();
        } else {
            splitY = true;
            
            tiles.add(t[0] = new Tile(this, ctx, x0, y0, x1, py));
            tiles.add(t[1] = new Tile(this, ctx, x0, py, x1, y1));
            
            sort();
        }
        
        return t;
    }
    
    /**
     * Sets the repeat count from the first repetition ending at px and adds the template child
     * covering that first repetition.
     */
    public Tile repeatXimpl(float px) {
        // Example: x0=0, x1=1, px=0.3 gives round(3.33) = 3 repeats, so the template spans
        // 0..0.333; px at or left of x0 yields at least 1.
        repeatX = Math.min(Math.max(1, Math.round((x1 - x0) / (px - x0))), MAX_REPEAT);
        
        Tile t = new Tile(this, ctx, x0, y0, x0 + (x1 - x0) / repeatX, y1);
        
        tiles.add(t);
        
        return t;
    }
    
    public Tile repeatYimpl(float py) {
        repeatY = Math.min(Math.max(1, Math.round((y1 - y0) / (py - y0))), MAX_REPEAT);
        
        Tile t = new Tile(this, ctx, x0, y0, x1, y0 + (y1 - y0) / repeatY);
        
        tiles.add(t);
        
        return t;
    }
    
    /**
     * Does nothing for the root or for MoveType.NONE; MIN is only valid on a tile that is not its
     * parent's first child and MAX on one that is not last, which is what pickTile produces.
     */
    public void move(float px, float py, MoveType type) {
        if (parent == null) {
            return;
        } else if (parent.splitX) {
            // The border shared with the previous sibling moves, and both tiles are set to the
            // same value so no gap or overlap appears.
            if (type == MoveType.MIN) {
                Tile t = parent.tiles.get(parent.tiles.indexOf(this) - 1);
                
                // Clamped inside the neighbour's start and this tile's end so neither tile reaches
                // zero width; recalc then rescales both subtrees to their new bounds.
                t.x1 = x0 = limitWithEpsilon(px, t.x0, x1);
                
                recalc();
                
                t.recalc();
            } else if (type == MoveType.MAX) {
                Tile t = parent.tiles.get(parent.tiles.indexOf(this) + 1);
                
                t.x0 = x1 = limitWithEpsilon(px, x0, t.x1);
                
                recalc();
                
                t.recalc();
            }
        } else if (parent.splitY) {
            if (type == MoveType.MIN) {
                Tile t = parent.tiles.get(parent.tiles.indexOf(this) - 1);
                
                t.y1 = y0 = limitWithEpsilon(py, t.y0, y1);
                
                recalc();
                
                t.recalc();
            } else if (type == MoveType.MAX) {
                Tile t = parent.tiles.get(parent.tiles.indexOf(this) + 1);
                
                t.y0 = y1 = limitWithEpsilon(py, y0, t.y1);
                
                recalc();
                
                t.recalc();
            }
        } else if (parent.repeatX > 0) {
            // Dragging the template edge only changes the parent's repeat count; the template
            // width then follows from the parent's width in recalc.
            if (type == MoveType.REPEAT) {
                px = limitWithEpsilon(px, parent.x0, parent.x1);
                
                // Same count rule as repeatXimpl, but px is first clamped inside the parent so the
                // ratio stays finite and positive.
                parent.repeatX = Math.min(Math.max(1, Math.round((parent.x1 - parent.x0) / (px - parent.x0))), MAX_REPEAT);
                
                parent.recalc();
            }
        } else if (parent.repeatY > 0) {
            if (type == MoveType.REPEAT) {
                py = limitWithEpsilon(py, parent.y0, parent.y1);
                
                parent.repeatY = Math.min(Math.max(1, Math.round((parent.y1 - parent.y0) / (py - parent.y0))), MAX_REPEAT);
                
                parent.recalc();
            }
        }
    }
    
    /**
     * Converts world units to unit space, for example px=4 with ctx.sx=10 splits at 0.4.
     */
    @Override
    public Tile[] splitX(float px) {
        return splitXimpl(px / ctx.sx);
    }
    
    @Override
    public Tile[] splitY(float py) {
        return splitYimpl(py / ctx.sy);
    }
    
    @Override
    public Tile repeatX(float px) {
        return repeatXimpl(px / ctx.sx);
    }
    
    @Override
    public Tile repeatY(float py) {
        return repeatYimpl(py / ctx.sy);
    }
    
    // clamps p into the open interval (min, max)
    private static float limitWithEpsilon(float p, float min, float max) {
        // Example: limitWithEpsilon(0.2, 0.3, 0.8) returns 0.3 plus EPSILON, just inside the lower
        // bound.
        if (p <= min) {
            return min + EPSILON;
        } else if (p >= max) {
            return max - EPSILON;
        } else {
            return p;
        }
    }
    
    /**
     * Prints this tile's rule and then its descendants' rules; only a call on the root prints the
     * LOD header and sets ctx.zmin, which printTerminal needs, so whole trees must be printed from
     * the root.
     */
    public void rule(PrintStream ps, String facadeName, String prefix, int indent, float xoffset, float yoffset, FacadeContext ctx) {
        String scopeToGeometry = "";
        
        // Root header: a low-LOD branch that only maps the texture, then an else branch that the
        // split or terminal output continues.
        if (parent == null) {
            String texture = "";
            
            if (ctx.frame != null) {
                texture = "\t\ttexture(\"" + ctx.texturePathTarget + "\")\n";
            }
            
            if (ctx.face != null) {
                scopeToGeometry = "\t\talignScopeToGeometry(zUp, " + ctx.face.getIndex() + ", world.lowest)\n";
            } else {
                scopeToGeometry = "\t\talignScopeToGeometry(zUp, 0, world.lowest)\n";
            }
            
            ps.println(facadeName + " -->");
            ps.println("\tcase LOD <= 0:");
            ps.print(texture);
            ps.print(scopeToGeometry);
            
            // Maps the tile into the context's UV window, for example umin=0.2, umax=0.6 and
            // x0..x1 of 0..1 give umin 0.2 and ud 0.4, hence scale 2.5 and offset -0.5.
            float umin = ctx.umin + (xoffset + x0) * (ctx.umax - ctx.umin);
            float ud = (ctx.umax - ctx.umin) * (x1 - x0);
            
            float vmin = ctx.vmin + (yoffset + y0) * (ctx.vmax - ctx.vmin);
            float vd = (ctx.vmax - ctx.vmin) * (y1 - y0);
            
            if (ctx.frame != null) {
                // The offset arguments are written only when either offset exceeds EPSILON.
                if (Math.abs(-umin / ud) > EPSILON || Math.abs(-vmin / vd) > EPSILON) {
                    ps.println(
                        new StringBuilder("\t\t").append("setupProjection(0, scope.xy, '")
                        .append(floatToUVValueString(1 / ud)).append(", '")
                        .append(floatToUVValueString(1 / vd))
                        .append(", '")
                        .append(floatToUVValueString(-umin / ud)).append(", '")
                        .append(floatToUVValueString(-vmin / vd))
                        .append(")")
                        .toString()
                    );
                } else {
                    ps.println(
                        new StringBuilder("\t\t").append("setupProjection(0, scope.xy, '")
                        .append(floatToUVValueString(1 / ud)).append(", '")
                        .append(floatToUVValueString(1 / vd))
                        .append(")")
                        .toString()
                    );
                }
            }
            
            ps.println("\t\tprojectUV(0)");
            ps.println("\telse:");
            ps.print(texture);
            ps.print(scopeToGeometry);
            // Indents the first line of the following split or terminal output so it lands inside
            // the else branch.
            ps.print("\t");
            
            // Reset before preRule so the minimum is taken over this tree alone.
            ctx.zmin = Float.MAX_VALUE;
            
            preRule(ctx);
        } else {
            // The header name matches the symbol the parent wrote into its split line, since both
            // come from getRuleSymbol with the same prefix and index.
            ps.println(getRuleSymbol(facadeName, prefix, indent) + " -->");
        }
        
        sort();
        
        // Children get a longer prefix, so with prefix "a" and index 1 the children are named
        // facadeName_a_1_1, facadeName_a_1_2 and so on, which keeps symbols unique along each
        // path.
        String newPrefix = prefix + "_" + indent;
        
        if (splitX) {
            printSplit(ps, facadeName, newPrefix, xoffset, yoffset, ctx, 'x');
        } else if (splitY) {
            printSplit(ps, facadeName, newPrefix, xoffset, yoffset, ctx, 'y');
        } else if (repeatX > 0) {
            // Shifts the UV window to the selected repetition, for example a template 0.25 wide
            // with selector 2 adds 0.5 to xoffset.
            xoffset += (tiles.get(0).x1 - tiles.get(0).x0) * selector;
            
            // The repeat size is given in world units, one template width times ctx.sx.
            printRepeat(ps, facadeName, newPrefix, xoffset, yoffset, ctx, 'x', ctx.sx * (x1 - x0) / repeatX);
        } else if (repeatY > 0) {
            yoffset += (tiles.get(0).y1 - tiles.get(0).y0) * selector;
            
            printRepeat(ps, facadeName, newPrefix, xoffset, yoffset, ctx, 'y', ctx.sy * (y1 - y0) / repeatY);
        } else {
            printTerminal(ps, facadeName, xoffset, yoffset, ctx);
        }
    }
    
    /**
     * Prints a single floating-size entry repeated with "*", then the template's rule under index
     * 1.
     */
    private void printRepeat(PrintStream ps, String facadeName, String prefix, float xoffset, float yoffset, FacadeContext ctx, char axis, float d) {
        int newIndent = 1;
        
        String name = getRuleSymbol(facadeName, prefix, newIndent);
        
        // The "~" marks the size as floating so the repetition can stretch to fill the scope.
        ps.println("\tsplit(" + axis + NO_ADJUST + ") { ~" + floatToSplitSizeString(d) + ": " + name + " }*\n");
        
        Tile t = tiles.get(0);
        
        t.rule(ps, facadeName, prefix, newIndent, xoffset, yoffset, ctx);
    }
    
    /**
     * Writes one split line with a size and symbol for each child in sorted order, then all child
     * rules.
     */
    private void printSplit(PrintStream ps, String facadeName, String prefix, float xoffset, float yoffset, FacadeContext ctx, char axis) {
        float averageWidth = getAverageWidth(axis);
        
        int newIndent = 1;
        
        String name = getRuleSymbol(facadeName, prefix, newIndent);
        
        ps.print("\tsplit(" + axis + NO_ADJUST + ") { " + getWidth(0, ctx, axis, averageWidth) + ": " + name);
        
        // child rules are buffered and printed after the split line
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Child rules recurse and print their own lines, so writing them straight to ps would
        // break the split line into pieces.
        PrintStream pst = new PrintStream(bos);
        
        Tile t = tiles.get(0);
        
        t.rule(pst, facadeName, prefix, newIndent, xoffset, yoffset, ctx);
        
        for (int i = 1; i < tiles.size(); i++) {
            ps.print(" | " + getWidth(i, ctx, axis, averageWidth) + ": " + getRuleSymbol(facadeName, prefix, 1 + i));
            
            t = tiles.get(i);
            
            t.rule(pst, facadeName, prefix, i + 1, xoffset, yoffset, ctx);
        }
        
        ps.println(" }\n");
        
        // Child rules follow the finished split line in the same order as their symbols.
        ps.print(bos.toString());
    }
    
    /**
     * Leaf output: a UV projection for the tile's part of the texture, plus, when the tile has
     * height or the tree's base is off zero, an LOD switch that translates and extrudes a cube.
     */
    private void printTerminal(PrintStream ps, String facadeName, float xoffset, float yoffset, FacadeContext ctx) {
        float umin = ctx.umin + (xoffset + x0) * (ctx.umax - ctx.umin);
        float ud = (ctx.umax - ctx.umin) * (x1 - x0);
        
        float vmin = ctx.vmin + (yoffset + y0) * (ctx.vmax - ctx.vmin);
        float vd = (ctx.vmax - ctx.vmin) * (y1 - y0);

        // Height above the lowest tile, which preRule stored in ctx.zmin during the root's rule
        // call.
        float dz = z - ctx.zmin;
        
        String projection = "";
     
        if (ctx.frame != null) {
            if (Math.abs(-umin / ud) > EPSILON || Math.abs(-vmin / vd) > EPSILON) {
                projection = new StringBuilder("\t").append("setupProjection(0, scope.xy, '")
                        .append(floatToUVValueString(1 / ud))
                        .append(", '")
                        .append(floatToUVValueString(1 / vd))
                        .append(", '")
                        .append(floatToUVValueString(-umin / ud)).append(", '")
                        .append(floatToUVValueString(-vmin / vd))
                        .append(")")
                        .append("\n").toString();
            } else {
                projection = new StringBuilder("\t").append("setupProjection(0, scope.xy, '")
                        .append(floatToUVValueString(1 / ud))
                        .append(", '")
                        .append(floatToUVValueString(1 / vd))
                        .append(")")
                        .append("\n").toString();
            }
        }
        
        // Only a tile at the minimum height on a base at zero is written flat; for example z=2
        // with zmin=0.5 translates by 0.5 and extrudes by 1.5.
        if (!(dz <= 0 && Math.abs(ctx.zmin) <= EPSILON)) {
            ps.println("\tcase LOD <= 1:");
            ps.print("\t" + projection);
            ps.println("\t\tprojectUV(0) ");
            ps.println("\telse:");
            ps.print("\t" + projection);
            
            // Lifts the scope to the tree's minimum height when that is not zero.
            if (Math.abs(ctx.zmin) > EPSILON) {
                ps.println("\t\tt(0, 0, " + ctx.zmin + ") ");
            }
            
            // Tiles at the minimum height are translated but get no cube.
            if (dz > 0) {
                ps.println("\t\ts('1, '1, " + dz + ") \n\t\tprimitiveCube() ");
            }
            
            if (ctx.frame != null) {
                ps.println("\t\tprojectUV(0) ");
            }
        } else {
            // Flat case: projection only, at a single indent level.
            ps.print(projection);
            
            if (ctx.frame != null) {
                ps.println("\tprojectUV(0) ");
            }
        }
        
        ps.println();
    }
    
    /**
     * Mean extent of the children along one axis; AUTO sizing in getWidth compares each child
     * against this value.
     */
    private float getAverageWidth(char axis) {
        float sum = 0;
        for (Tile t : tiles) {
            if (axis == 'x') {
                sum += t.x1 - t.x0;
            } else {
                sum += t.y1 - t.y0;
            }
        }
        // Only called for split tiles, which always hold at least the two children added by a
        // split.
        return sum / tiles.size();
    }
    
    /**
     * Rounds to the nearest 0.01 before formatting, for example 1.23456 becomes 1.23.
     */
    private static String floatToSplitSizeString(float f) {
        f = SPLIT_PRECISION * Math.round(f / SPLIT_PRECISION);
        
        return TextUtilities.decimalFormatFix(SPLIT_DIGITS).format(f);
    }
    
    /**
     * Same rounding at four decimals, for example 0.123456 becomes 0.1235.
     */
    private static String floatToUVValueString(float f) {
        f = UV_PRECISION * Math.round(f / UV_PRECISION);
        
        return TextUtilities.decimalFormatFix(UV_DIGITS).format(f);
    }
    
    /**
     * Builds one size entry for a split line in world units, prefixed with "~" when that child is
     * floating.
     */
    private String getWidth(int i, FacadeContext ctx, char axis, float averageWidth) {
        float width;
        
        if (axis == 'x') {
            width = tiles.get(i).x1 - tiles.get(i).x0;
        } else {
            width = tiles.get(i).y1 - tiles.get(i).y0;
        }
        
        float s;
        
        if (axis == 'x') {
            s = ctx.sx;
        } else {
            s = ctx.sy;
        }
        
        // Converts the unit-space extent to world units with the axis scale, for example a 0.2
        // share with ctx.sx=10 gives a size of 2.
        String sizeString = TextUtilities.decimalFormatFix(SPLIT_DIGITS).format(width * s);
        
        // AUTO lets children at least as large as the average float and keeps smaller ones fixed:
        // with shares 0.2 and 0.8 the average is 0.5, so only the second gets "~".
        switch (tiles.get(i).getSplitMode()) {
        case AUTO:
            return (width >= averageWidth ? "~" : "") + sizeString;
        case FIXED:
            return sizeString;
        case FLOATING:
            return "~" + sizeString;
        default:
            return null;
        }
    }
    
    /**
     * Joins facade name, path prefix and 1-based child position into a rule symbol.
     */
    private static String getRuleSymbol(String facadeName, String prefix, int index) {
        return facadeName + "_" + prefix + "_" + index;
    }
    
    /**
     * Rescales the whole subtree to this tile's current bounds after a move; split children keep
     * their proportions and repeat templates take the new width divided by the count.
     */
    private void recalc() {
        if (splitX) {
            // Read before the loop because the first iteration overwrites the first child's x0.
            float x00 = tiles.get(0).x0;
            
            float sdx = 0;
            
            for (Tile p : tiles) {
                sdx += p.getDX();
            }
            
            for (Tile p : tiles) {
                // Maps the children's old span onto the new one, for example children 0..0.4 and
                // 0.4..1 inside a parent now 0..0.5 become 0..0.2 and 0.2..0.5; this assumes the
                // children are contiguous so their widths add up to the span.
                p.x0 = x0 + (p.x0 - x00) / sdx * getDX();
                p.x1 = x0 + (p.x1 - x00) / sdx * getDX();
                
                p.y0 = y0;
                p.y1 = y1;
                
                p.recalc();
            }
        } else if (splitY) {
            float y00 = tiles.get(0).y0;
            
            float sdy = 0;
            
            for (Tile p : tiles) {
                sdy += p.getDY();
            }
            
            for (Tile p : tiles) {
                p.x0 = x0;
                p.x1 = x1;
                
                p.y0 = y0 + (p.y0 - y00) / sdy * getDY();
                p.y1 = y0 + (p.y1 - y00) / sdy * getDY();
                
                p.recalc();
            }
        } else if (repeatX > 0) {
            // The template always starts at the tile's origin and spans one repetition, taking the
            // full extent of the other axis.
            Tile p = tiles.get(0);
            
            p.x0 = x0;
            p.x1 = x0 + (x1 - x0) / repeatX;
            
            p.y0 = y0;
            p.y1 = y1;
            
            p.recalc();
        } else if (repeatY > 0) {
            Tile p = tiles.get(0);
            
            p.x0 = x0;
            p.x1 = x1;
            
            p.y0 = y0;
            p.y1 = y0 + (y1 - y0) / repeatY;
            
            p.recalc();
        }
    }
    
    /**
     * Only splits need ordering; repeat and leaf tiles keep their list as it is.
     */
    private void sort() {
        if (splitX) {
            Collections.sort(tiles, xComparator);
        } else if (splitY) {
            Collections.sort(tiles, yComparator);
        }
    }
    
    /**
     * Stores the smallest z of the subtree in ctx.zmin, which printTerminal reads as the base
     * height.
     */
    private void preRule(FacadeContext ctx) {
        if (z < ctx.zmin) {
            ctx.zmin = z;
        }
        
        for (Tile tile : tiles) {
            tile.preRule(ctx);
        }
    }
    
    /**
     * Draws in unit x/y space; select is true only along the selected repetition path, and
     * repetitions are drawn by shifting the model-view matrix rather than by moving the template.
     */
    void render(GL4 gl, C3DContext glf, FacadeContext ctx, boolean select, MatricesStack mvpm, IImmutableState mvpmState) {
        // The picked tile gets a translucent fill, in the selection colour when selected and red
        // otherwise.
        if (ctx.pick != null && ctx.pick.getTile() == this) {
            if (select) {
                glf.wireframeSelColor.bakeColor4(0.375f, vboBuilderRect);
            } else {
                C3DColor.RED.bakeColor4(0.375f, vboBuilderRect);
            }
            
            // The colour must be baked right before each draw because the builder is shared by all
            // tiles.
            drawRect(gl, glf, x0, y0, x1, y1, z / ctx.sx, false, mvpm, mvpmState, vboBuilderRect);
        }
        
        // Split children are drawn at their own stored positions.
        if (splitX || splitY) {
            for (Tile p : tiles) {
                p.render(gl, glf, ctx, select, mvpm, mvpmState);
            }
        } else if (repeatX > 0) {
            // Push and pop keep the per-repetition shifts from affecting later drawing.
            mvpm.getMv().pushMatrix();
            
            float dx = (x1 - x0) / repeatX;
            
            for (int i = 0; i < repeatX; i++) {
                Tile p = tiles.get(0);
                
                // Only the repetition matching selector gets the select flag, so other copies are
                // drawn without the selection colour.
                p.render(gl, glf, ctx, select && i == selector, mvpm, mvpmState);
                
                mvpm.getMv().translate(dx, 0, 0);
            }
            
            mvpm.getMv().popMatrix();
        } else if (repeatY > 0) {
            mvpm.getMv().pushMatrix();
            
            float dy = (y1 - y0) / repeatY;
            
            for (int i = 0; i < repeatY; i++) {
                Tile p = tiles.get(0);
                
                p.render(gl, glf, ctx, select && i == selector, mvpm, mvpmState);
                
                mvpm.getMv().translate(0, dy, 0);
            }
            
            mvpm.getMv().popMatrix();
        } else {
            // Root and split children are outlined in the split colour, with a marker when their
            // size mode is not AUTO; repeat templates are outlined in the repeat colour.
            if (parent == null || parent.splitX || parent.splitY) {
                if (parent != null && splitMode != SplitMode.AUTO) {
                    drawSplitMode(gl, glf, x0, y0, x1, y1, z / ctx.sx, splitMode, parent.splitX, mvpm, mvpmState, vboBuilderSplit);
                }
                
                ToolMode.X_SPLIT.getColor().bakeColor4(FacadeTool.RENDER_ALPHA, vboBuilderRect);
            } else {
                ToolMode.X_REPEAT.getColor().bakeColor4(FacadeTool.RENDER_ALPHA, vboBuilderRect);
            }
            
            drawRect(gl, glf, x0, y0, x1, y1, z / ctx.sx, true, mvpm, mvpmState, vboBuilderRect);
            
            // The preview tile is drawn only from inside the tile it belongs to, so it shares that
            // tile's repetition transform.
            if (ctx.previewTile != null) {
                if (ctx.previewTile.parent == this) {
                    ctx.previewTile.render(gl, glf, ctx, select, mvpm, mvpmState);
                }
            }
        }
    }
    
    /**
     * Draws one yellow line through the middle of the tile: horizontal for children of an x split,
     * vertical otherwise, stippled for FLOATING and solid and thick for FIXED.
     */
    private static void drawSplitMode(GL4 gl, C3DContext glf, float x0, float y0, float x1, float y1, float z, SplitMode splitMode, boolean splitX, MatricesStack mvpm, IImmutableState mvpmState, C3DVboBuilder vboBuilder) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        
        float sx0, sx1, sy0, sy1;
        
        // y0 + dy/2 and y1 - dy/2 are the same value, so both ends sit at mid-height.
        if (splitX) {
            sx0 = x0;
            sx1 = x1;
            
            sy0 = y0 + 0.5f * dy;
            sy1 = y1 - 0.5f * dy;
        } else {
            sx0 = x0 + 0.5f * dx;
            sx1 = x1 - 0.5f * dx;
            
            sy0 = y0;
            sy1 = y1;
        }
        
        IImmutableState lineState;
        
        if (splitMode == SplitMode.FLOATING) {
            lineState = glf.setLineStippleShader(gl, mvpmState, 1, 0xf0f0, 3, false);
        } else {
            lineState = glf.setThickLinesShader(gl, mvpmState, 3, false);
        }
        
        C3DColor.YELLOW.bakeColor4(0.375f, vboBuilder);
        
        vboBuilder.beginUpdate();
        
        vboBuilder.vertex(sx0, sy0, z);
        vboBuilder.vertex(sx1, sy1, z);
        
        vboBuilder.endUpdateAndDraw(glf, gl, lineState, mvpm, GL4.GL_LINES);
    }
    
    /**
     * Draws a filled quad or a closed outline from the four corners at height z.
     */
    private static void drawRect(GL4 gl, C3DContext glf, float x0, float y0, float x1, float y1, float z, boolean polygonBorder, MatricesStack mvpm, IImmutableState mvpmState, C3DVboBuilder vboBuilder) {
        vboBuilder.beginUpdate();
        
        vboBuilder.setRuntimeTriangulation(polygonBorder ? C3DVboBuilder.RuntimeTriangulation.LINE_STRIP : C3DVboBuilder.RuntimeTriangulation.QUADS);
        
        vboBuilder.vertex(x0, y0, z);
        vboBuilder.vertex(x1, y0, z);
        vboBuilder.vertex(x1, y1, z);
        vboBuilder.vertex(x0, y1, z);
        
        // Repeating the first corner closes the outline strip.
        if (polygonBorder) {
            vboBuilder.vertex(x0, y0, z);
        }
        
        vboBuilder.endUpdateAndDraw(glf, gl, mvpmState, mvpm, polygonBorder ? GL4.GL_LINES : GL4.GL_TRIANGLES);
    }
    
    /**
     * Debug text: bounds, then the layout kind with the child count or repeat count.
     */
    @Override
    public String toString() {
        String bounds = x0 + " " + x1 + " | " + y0 + " " + y1;
        
        if (splitX) {
            return bounds + " (Split X " + tiles.size() + ")";
        } else if (splitY) {
            return bounds + " (Split Y " + tiles.size() + ")";
        } else if (repeatX > 0) {
            return bounds + " (Repeat X + " + repeatX + ")*";
        } else if (repeatY > 0) {
            return bounds + " (Repeat Y + " + repeatY + ")*";
        } else {
            return bounds;
        }
    }
    
    /**
     * NONE marks a plain leaf pick, MIN and MAX a tile's start or end border within a split, and
     * REPEAT the far edge of a repeat template.
     */
    public enum MoveType {
        NONE, MIN, MAX, REPEAT
    }
    
    /**
     * Controls how a split child's size is printed: AUTO decides by comparison with the average,
     * FIXED never floats, and FLOATING always does.
     */
    enum SplitMode {
        AUTO, FIXED, FLOATING;
        
        private static SplitMode[] cachedValues;
        
        /**
         * Cycles in declaration order and wraps around, so FLOATING is followed by AUTO and AUTO
         * is preceded by FLOATING.
         */
        public static SplitMode nextMode(SplitMode mode) {
            SplitMode[] values = valuesro();
            
            return values[(mode.ordinal() == values.length - 1) ? 0 : mode.ordinal() + 1];
        }
        
        public static SplitMode previousMode(SplitMode mode) {
            SplitMode[] values = valuesro();
            
            return values[(mode.ordinal() == 0) ? values.length - 1 : mode.ordinal() - 1];
        }
        
        /**
         * Caches the array from values(), which builds a new copy on each call; callers share the
         * cached array and must not modify it.
         */
        public static final SplitMode[] valuesro() {
            if (cachedValues == null) {
                cachedValues = values();
            }
            
            return cachedValues;
        }
    }
    
    /**
     * Inner class bound to the tile it names, which getTile returns; pickTile creates instances on
     * the hit tile through p.new.
     */
    public class Pick {
        /**
         * For border picks, the border coordinate on one axis and the cursor on the other; in
         * repeat tiles these are folded into the template's first repetition.
         */
        private float px;
        private float py;
        private boolean moveX;
        private MoveType moveType;
        
        Pick(float px, float py) {
            this(px, py, false, MoveType.NONE);
        }
        
        Pick(float px, float py, boolean moveX, MoveType moveType) {
            this.px = px;
            this.py = py;
            this.moveX = moveX;
            this.moveType = moveType;
        }
        
        public Tile getTile() {
            return Tile.this;
        }
        
        public float getPickX() {
            return px;
        }
        
        public float getPickY() {
            return py;
        }
        
        public boolean isMoveX() {
            return moveX;
        }
        
        public MoveType getMoveType() {
            return moveType;
        }
    }
}
