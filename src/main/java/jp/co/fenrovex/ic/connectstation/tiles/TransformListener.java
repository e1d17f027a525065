/*
 * PinchZoomListener sets this as the zoom-limit animation's listener. Each matrix it receives is
 * copied into the controller's matrix and a tile is requested, provided a loader is set.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Matrix;

import jp.co.fenrovex.ic.connectstation.tiling.MatrixListener;

final class TransformListener implements MatrixListener {

    final TileViewController viewer;

    TransformListener(TileViewController v) { viewer = v; }

    @Override
    public final void onMatrixUpdate(Matrix m) {
        if (viewer.tileLoader != null) {
            viewer.matrix.set(m);
            viewer.tileLoader.requestTile(viewer.renderListener,
                    viewer.holderRef.get(), viewer.matrix,
                    viewer.pageIndex, viewer.viewRect, viewer.focus);
        }
    }
}
