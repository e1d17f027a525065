/*
 * Renders a page's visible tiles level by level on a background thread. It first fills in any
 * missing page width, height and orientation from the viewer state and builds the visible
 * rectangle. For each level, it visits the covering tiles in a spiral through TileRenderCallback,
 * which loads them and sets changed. The surface is attached after each level, and after the last
 * level the view callback is told the surface is detached.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import jp.co.fenrovex.ic.connectstation.tiles.render.TileRenderer;
import jp.co.fenrovex.ic.connectstation.tiles.render.TileViewCallback;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiling.Page;
import jp.co.fenrovex.ic.connectstation.tiling.SpiralTraversal;
import jp.co.fenrovex.ic.connectstation.tiling.TileCursor;
import jp.co.fenrovex.ic.connectstation.tiling.TileGrid;

final class TileRenderTask extends TileRenderer
{
    /**
     * Set when any tile of the current level was newly loaded; cleared at the start of each level.
     */
    boolean changed;

    TileRenderTask(SurfaceHolder sh, DocumentInfo idx, int pi, Matrix mat,
                   RectF rct, PointF pt, TileViewCallback lst, TileDefaults cs)
    {
        super(sh, idx, pi, mat, rct, pt, lst, cs);
    }

    @Override
    public final void run()
    {
        int pi = this.pageIndex;
        TileGrid ts = getTileSpec(pi);
        float sc = getScale();
        RectF vr;

        long pgwd = 0, pght = 0;
        int rtn = 0;
        boolean pmr = false;

        // A value of 0 means unknown. It is fetched from the viewer state and written back, so
        // later reads of the page see it.
        Page ti = getTileInfo(pi);
        if(ti != null) {
            pgwd = ti.width;
            if(pgwd == 0) {
                pgwd = ViewerManager.getInstance().state.getWidth(pi);
                ti.setWidth(String.valueOf(pgwd));
            }
        }

        ti = getTileInfo(pi);
        if(ti != null) {
            pght = ti.height;
            if(pght == 0) {
                pght = ViewerManager.getInstance().state.getHeight(pi);
                ti.setHeight(String.valueOf(pght));
            }
        }

        ti = getTileInfo(pi);
        if(ti != null) {
            rtn = ti.orientation;
            if(rtn == 0) {
                rtn = ViewerManager.getInstance().state.getRotation(pi);
                ti.setOrientation(String.valueOf(rtn));
            }
            // Mirroring is read from the raw orientation value, while rtn now holds degrees.
            rtn = Page.orientationToDegrees(rtn);
        }
        ti = getTileInfo(pi);
        if(ti != null) {
            int ort = ti.orientation;
            if(ort == 0) {
                ort = ViewerManager.getInstance().state.getRotation(pi);
                ti.setOrientation(String.valueOf(ort));
            }
            pmr = Page.isMirrored(ort);
        }

        vr = tileRect(pi, sc, pgwd, pght, rtn, pmr);
        PointF pt = getOffset();
        if(ts == null || vr == null || pt == null) return;

        int mxLv = ts.getLevelForScale(sc);
        TileDefaults cs = getViewState();
        if(cs == null) return;

        // Rendering starts startLevelOffset levels from the level for this scale, but not below
        // baseLevel. For example, level 5, offset -2 and base level 1 give levels 3, 4 and 5.
        int lv = Math.max(ts.baseLevel, mxLv + cs.startLevelOffset);

        for(; lv <= mxLv; lv++)
        {
            if(isCancelled()) return;

            // This is the ratio of the view scale to the level's own scale, used with vr to find
            // that level's tile range.
            float lc = sc / ts.getScale(lv);

            int[] t0 = new int[2], t1 = new int[2];
            boolean ok = ts.computeTileRange(lv, vr, lc, t0, t1);
            if(!ok) return;

            changed = false;
            TileCursor cr = new TileCursor(ts, lv);
            boolean done = SpiralTraversal.visitSpiral(
                t0[0], t0[1], t1[0], t1[1], cr,
                new TileRenderCallback(this));

            attachSurface();

            // An interrupted traversal ends the run without the detach notification.
            if(!done) return;
        }

        TileViewCallback lst = (TileViewCallback) callback.get();
        SurfaceHolder sh = (SurfaceHolder) surfaceHolder.get();
        if(lst != null && sh != null) {
            lst.onSurfaceDetached(sh, this.pageIndex);
        }
    }
}
