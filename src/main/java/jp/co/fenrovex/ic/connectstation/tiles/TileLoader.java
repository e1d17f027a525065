/*
 * Schedules the background work that renders one page of tiles. requestTile compares each request
 * with the last page, matrix and view rectangle it stored. An identical request submits nothing,
 * and any change submits a draw task. A change that also moves the visible tile range cancels the
 * pending read and submits a new TileRenderTask. Tasks run on single-thread executors whose keys
 * combine a prefix, this loader's tag and the page index.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.util.concurrent.Future;

import jp.co.fenrovex.ic.connectstation.tiles.render.TaskExecutor;
import jp.co.fenrovex.ic.connectstation.tiles.render.TileViewCallback;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiling.Page;
import jp.co.fenrovex.ic.connectstation.tiling.TileGrid;
import jp.co.fenrovex.ic.connectstation.tiling.TileRegionHelper;

final class TileLoader {

    /**
     * Holds the last requested state; its level field stores the page index, not a zoom level.
     */
    private final TileRegionHelper viewState = new TileRegionHelper();

    final int priority;
    private Future readFuture;
    Future drawFuture;

    private final String tileTag;

    static boolean isValidTile(int page)
    {
        DocumentInfo idx = ViewerManager.getInstance().getTileSource();
        return idx != null && idx.getPageCount() > page && page >= 0;
    }

    /**
     * Returns the page's displayed size, or an empty rectangle for an invalid index or missing
     * page. An orientation of 0 is filled in from the viewer state and written back to the page.
     * When the rotation in degrees is not a multiple of 180, such as 90, width and height are
     * swapped.
     */
    static RectF getTileBounds(int pi)
    {
        RectF vr = new RectF();
        DocumentInfo idx = ViewerManager.getInstance().getTileSource();
        if (idx == null || idx.getPageCount() <= pi || pi < 0) return vr;
        vr.left = 0; vr.top = 0; vr.right = 0; vr.bottom = 0;
        Page ti = idx.getPage(pi);
        if (ti == null) return vr;
        int rot = ti.orientation;
        if (rot == 0) {
            rot = ViewerManager.getInstance().state.getRotation(pi);
            ti.setOrientation(Integer.toString(rot));
        }
        if (Page.orientationToDegrees(rot) % 180 == 0) {
            vr.right = ti.width;
            vr.bottom = ti.height;
        } else {
            vr.right = ti.height;
            vr.bottom = ti.width;
        }
        return vr;
    }

    TileLoader(String tag, int pri)
    {
        this.tileTag = tag;
        this.priority = pri;
    }

    /**
     * With tag "main", prefix "ReadTile_" and page 3 gives "ReadTile_main_3", so pages get
     * separate executor keys.
     */
    final String tileKey(String prefix, int page)
    {
        return prefix + tileTag + "_" + page;
    }

    /**
     * After a reset, the next request is compared against page 0, an identity matrix and an empty
     * rectangle, so it normally counts as a change.
     */
    final void reset()
    {
        viewState.level = 0;
        viewState.matrix.reset();
        viewState.rect.setEmpty();
        viewState.point.set(0f, 0f);
    }

    final void requestTile(TileViewCallback fl, SurfaceHolder sh,
            Matrix mat, int pi, RectF rct, PointF pt)
    {
        TileDefaults cs = ViewerManager.getInstance().getCache();
        DocumentInfo idx = ViewerManager.getInstance().getTileSource();
        if(idx == null || idx.getPageCount() <= pi || pi < 0 || sh == null) return;

        TileRegionHelper sv = viewState;
        boolean same = (sv.level == pi && sv.matrix.equals(mat) && sv.rect.equals(rct));

        if(!same)
        {
            TileRegionHelper pv = viewState;
            boolean tsame = false;
            // Tile ranges are only compared on the same page, so switching pages always starts a
            // new read.
            if(idx.getPageCount() > pi && pi == pv.level) {
                Page ti = idx.getPage(pi);
                if(ti != null) {
                    TileGrid ts = new TileGrid(ti);
                    int[] t0 = new int[2], t1 = new int[2];
                    int[] p0 = new int[2], p1 = new int[2];
                    TileRegionHelper.computeTileBounds(ts, mat, rct, t0, t1);
                    TileRegionHelper.computeTileBounds(ts, pv.matrix, pv.rect, p0, p1);
                    tsame = (t0[0] == p0[0] && t0[1] == p0[1]
                          && t1[0] == p1[0] && t1[1] == p1[1]);
                }
            }

            if(!tsame)
            {
                if(readFuture != null) readFuture.cancel(true);
                String tk = tileKey("ReadTile_", pi);
                TileRenderTask rt = new TileRenderTask(sh, idx, pi, mat, rct, pt, fl, cs);
                TaskExecutor.setSingleThread(tk);
                readFuture = TaskExecutor.submit(tk, rt);
            }

            String tk = tileKey("DrawTile_", pi);
            TileDrawTask dt = new TileDrawTask(sh, idx, pi, mat, rct, pt, fl, cs);
            // The loader's priority value is handed to the draw task as its backgroundColor.
            dt.backgroundColor = priority;
            TaskExecutor.setSingleThread(tk);
            TaskExecutor.submit(tk, dt);
        }

        // The state is stored even when nothing was submitted; a null point is kept as (0, 0).
        TileRegionHelper nv = viewState;
        nv.level = pi;
        nv.matrix.set(mat);
        nv.rect.set(rct);
        if(pt != null) {
            nv.point.set(pt);
        } else {
            nv.point.set(0f, 0f);
        }
    }

    final void cancelTile(int pi)
    {
        // Shuts down the read, draw and lookahead executors for this page and forgets both
        // futures.
        TaskExecutor.shutdownPool(tileKey("ReadTile_", pi));
        TaskExecutor.shutdownPool(tileKey("DrawTile_", pi));
        TaskExecutor.shutdownPool(tileKey("LookaheadTile_", pi));
        readFuture = null;
        drawFuture = null;
    }
}
