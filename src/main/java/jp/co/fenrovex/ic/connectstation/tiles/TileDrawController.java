/*
 * Handles render callbacks for TileViewController. onTransformChanged records the page, matrix and
 * bounds of the last dirty draw. On the first zoom frame after a load, it also unlocks the
 * controller and notifies the DrawReceiver. When a surface is attached for the current page and
 * the view differs from that record, a TileDrawTask is queued under a per-page key. On detach, a
 * TilePrefetchTask replaces any pending one if the cache defaults have a nonzero levelStep or
 * endLevelOffset.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiles.render.TaskExecutor;
import jp.co.fenrovex.ic.connectstation.tiles.render.TileViewCallback;

final class TileDrawController implements TileViewCallback {

    final TileViewController viewer;

    /**
     * These fields hold copies made with set(), so later changes to the controller's live matrix
     * and rectangle show up as differences.
     */
    private int lastTile;
    private final Matrix lastMatrix;
    private final RectF lastBounds;

    TileDrawController(TileViewController v) {
        viewer = v;
        lastTile = 0;
        lastMatrix = new Matrix();
        lastBounds = new RectF();
    }

    @Override
    public final void onTransformChanged(int page, Matrix m, RectF b,
                                         boolean zoom, boolean dirty) {
        if (dirty) {
            lastTile = page;
            lastMatrix.set(m);
            lastBounds.set(b);
        }

        // TileSurfaceView.load sets locked. The first zoom frame clears it, so gestures start to
        // take effect.
        if (zoom && viewer.locked) {
            viewer.locked = false;
            if (viewer.view != null) {
                RectF rc = TileLoader.getTileBounds(page);
                rc.width();
                rc.height();
                viewer.view.onTileDrawn();
            }
        }
    }

    @Override
    public final void onSurfaceAttached(SurfaceHolder holder, int page) {
        if (viewer.tileLoader != null && page == viewer.pageIndex) {
            // The draw is skipped when the surface already shows the same page, matrix and view
            // rectangle.
            if (lastTile != viewer.pageIndex
                    || !lastMatrix.equals(viewer.matrix)
                    || !lastBounds.equals(viewer.viewRect)) {

                TileLoader loader = viewer.tileLoader;
                TileViewCallback cb = viewer.renderListener;
                Matrix mtx = viewer.matrix;
                int idx = viewer.pageIndex;
                RectF vr = viewer.viewRect;
                PointF focus = viewer.focus;
                TileDefaults cache = ViewerManager.getInstance().getCache();
                DocumentInfo src = ViewerManager.getInstance().getTileSource();

                // The page index is checked against the document's page count and the holder
                // against null. getCache above throws IllegalStateException if the manager is not
                // ready.
                if (src != null && src.getPageCount() > idx && idx >= 0 && holder != null) {
                    String key = loader.tileKey("DrawTile_", idx);
                    TileDrawTask task = new TileDrawTask(
                            holder, src, idx, mtx, vr, focus, cb, cache);
                    task.backgroundColor = loader.priority;
                    TaskExecutor.setSingleThread(key);
                    TaskExecutor.submit(key, task);
                }
            }
        }
    }

    @Override
    public final void onSurfaceDetached(SurfaceHolder holder, int page) {
        if (viewer.tileLoader != null && page == viewer.pageIndex) {
            TileLoader loader = viewer.tileLoader;
            TileViewCallback cb = viewer.renderListener;
            Matrix mtx = viewer.matrix;
            int idx = viewer.pageIndex;
            RectF vr = viewer.viewRect;
            PointF focus = viewer.focus;
            TileDefaults cache = ViewerManager.getInstance().getCache();
            DocumentInfo src = ViewerManager.getInstance().getTileSource();

            if (src != null && src.getPageCount() > idx && idx >= 0 && holder != null) {
                if (cache.levelStep != 0 || cache.endLevelOffset != 0) {
                    // Only the newest prefetch stays active: the previous future is cancelled with
                    // interrupt before the new one is stored.
                    if (loader.drawFuture != null) {
                        loader.drawFuture.cancel(true);
                    }
                    String key = loader.tileKey("LookaheadTile_", idx);
                    TilePrefetchTask task = new TilePrefetchTask(
                            holder, src, idx, mtx, vr, focus, cb, cache);
                    TaskExecutor.setSingleThread(key);
                    loader.drawFuture = TaskExecutor.submit(key, task);
                }
            }
        }
    }
}
