/*
 * Visits each tile of a spiral traversal for a TileRenderTask, loading the tile and recording in
 * the task whether anything new arrived.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import jp.co.fenrovex.ic.connectstation.tiling.TileCursor;
import jp.co.fenrovex.ic.connectstation.tiling.TileVisitor;

final class TileRenderCallback implements TileVisitor
{
    final TileRenderTask task;

    TileRenderCallback(TileRenderTask t)
    {
        this.task = t;
    }

    @Override
    public final boolean visit(int count, int x, int y, TileCursor cr)
    {
        // A null cursor is skipped and traversal continues, while a cancelled task returns false
        // to stop it.
        if(cr != null)
        {
            if(task.isCancelled()) return false;

            boolean[] nw = new boolean[1];
            task.getTile(cr.tiles, cr.level, x, y, nw);
            task.changed = task.changed || nw[0];

            // redraw after every fifth visited tile once something new arrived
            if(task.changed && count % 5 == 4) {
                // count % 5 == 4 matches counts 4, 9, 14 and so on.
                task.attachSurface();
            }
        }
        return true;
    }
}
