/*
 * Keeps the controller's view rectangle in step with the surface. A size change refits the page,
 * or, while a load is locked, redraws tiles from an identity matrix. Creating the surface re-pans
 * a non-identity matrix, and destroying it cancels the current tile.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.view.SurfaceHolder;

final class SurfaceCallbacks implements SurfaceHolder.Callback {

    final TileViewController viewer;

    SurfaceCallbacks(TileViewController v) { viewer = v; }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int fmt, int w, int h) {
        // The previous size is read before viewRect is overwritten, and it is rounded to compare
        // against the integer surface size.
        int pw = Math.round(viewer.viewRect.width());
        int ph = Math.round(viewer.viewRect.height());
        boolean unchanged = pw == w && ph == h;

        viewer.viewRect.set(0, 0, w, h);

        if (viewer.locked && viewer.tileLoader != null) {
            viewer.matrix.reset();
            viewer.updateTiles();
        } else if (!unchanged) {
            viewer.resetToFit();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (!viewer.matrix.isIdentity()) {
            viewer.pan();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        viewer.cancelCurrentTile();
    }
}
