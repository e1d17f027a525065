/*
 * View-side listener that TileRenderer notifies when its surface is attached and when the page's
 * matrix or bounds change; applyTransform passes the two flags through unchanged.
 */
package jp.co.fenrovex.ic.connectstation.tiles.render;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.SurfaceHolder;

public interface TileViewCallback {

    public void onSurfaceAttached(SurfaceHolder holder, int pageIndex);

    public void onSurfaceDetached(SurfaceHolder holder, int pageIndex);

    public void onTransformChanged(int pageIndex, Matrix matrix, RectF bounds, boolean refresh, boolean viewForced);
}
