/*
 * Undoable changes of a facade tool's root tile. A state object pairs a tool with a root tile;
 * committing hands the state to the operation manager, and undo or redo exchange its tile with the
 * tool's current root.
 */
package com.talmetra.cityengine.facadewizard.ui;

import org.corebounce.operations.OperationManager;
import org.eclipse.core.commands.operations.IUndoContext;

public final class FacadeOperations {

    public static class ModifyFacadeState {
        FacadeTool tool;
        Tile root;
        public ModifyFacadeState(FacadeTool facadeTool) {
            this.tool = facadeTool;
            this.root = new Tile(null, facadeTool.getContext().rootTile);
        }   
    }
    
    public static void modifyFacade(OperationManager.OP op, IUndoContext context, ModifyFacadeState data) {
        switch (op) {
            case UNDO:
            case REDO: {
                // swap the stored root tile with the current one
                FacadeTool.FacadeContext ctx = data.tool.getContext();
                // Undo and redo share one swap, so each call exchanges the stored root with the
                // current one. Example: with A stored and B current, undo makes A current and
                // stores B, and redo swaps them back.
                Tile t = ctx.rootTile;
                ctx.rootTile = data.root;
                ctx.dirty = true;
                data.root = t;
                data.tool.updateActions();
                data.tool.redraw();
                break;
            }
            case COMMIT: {
                OperationManager.execute(null, context, data);
                break;
            }
            default:
                break;
        }
    }

}
