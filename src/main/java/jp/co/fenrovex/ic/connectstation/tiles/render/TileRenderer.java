/*
 * Base for tile-drawing tasks run on TaskExecutor. It holds only weak references to the view's
 * surface, matrix, bounds, centre point, document, callback and defaults, so a queued task does
 * not keep them alive. Each helper returns null or a default once a referent is gone. The helpers
 * compute the visible page region, zoom and offset, fetch tiles through TileCache using this
 * task's cancellation, and report to the view through TileViewCallback.
 */
package jp.co.fenrovex.ic.connectstation.tiles.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;
import jp.co.fenrovex.ic.connectstation.tiles.TileDefaults;
import jp.co.fenrovex.ic.connectstation.tiles.cache.TileCache;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiling.Page;
import jp.co.fenrovex.ic.connectstation.tiling.TileGrid;

public abstract class TileRenderer
        extends CancellableTask {
    public final WeakReference callback;
    public final WeakReference matrix;
    public final int pageIndex;
    private final CancelSignal cancelSignal = new CancelSignalAdapter(this);
    public final WeakReference surfaceHolder;
    public final WeakReference bounds;
    private final WeakReference tileGrid;
    private final WeakReference centerPoint;
    private final WeakReference viewState;

    public TileRenderer(SurfaceHolder surfaceHolder, DocumentInfo tileSpec,
                        int pageIndex, Matrix matrix, RectF bounds, PointF centerPoint,
                        TileViewCallback callback, TileDefaults viewState) {
        this.surfaceHolder = new WeakReference(surfaceHolder);
        this.tileGrid = new WeakReference(tileSpec);
        this.pageIndex = pageIndex;
        this.matrix = new WeakReference(matrix);
        this.bounds = new WeakReference(bounds);
        this.centerPoint = new WeakReference(centerPoint);
        this.callback = new WeakReference(callback);
        this.viewState = new WeakReference(viewState);
    }

    public final Bitmap getTile(TileGrid grid, int scaleLevel, int xCoord, int yCoord, boolean[] loadToFileFlag) {
        // Tile files are laid out by scale level: path "/p/", scale 2, x 3, y 4 and format "jpg"
        // give "/p/2/3_4.jpg". The scale level goes into TileCache as its pageCount argument, so
        // cache keys and flag slots are per page and scale.
        String filePath = grid.page.path + scaleLevel + "/" + xCoord + "_" + yCoord + "." + grid.page.format;
        return TileCache.getInstance().loadTile(filePath,
                this.pageIndex, scaleLevel, xCoord, yCoord, loadToFileFlag, this.cancelSignal);
    }

    /**
     * Returns the view bounds mapped back into the page's scaled pixel space. It returns null if
     * the matrix, bounds or document is gone, if scale is not positive, or if the pageIndex
     * argument (not the field) is out of range.
     */
    public final RectF tileRect(int pageIndex, float scale, long width, long height, int pageBounds, boolean flipped) {
        Matrix viewMatrix = (Matrix) this.matrix.get();
        RectF viewBounds = (RectF) this.bounds.get();
        if ((viewMatrix != null) && (viewBounds != null) && ((scale) > 0.0F)) {
            DocumentInfo document = (DocumentInfo) this.tileGrid.get();
            if ((document != null) && (pageIndex >= 0) && (pageIndex < document.getPageCount()) && (document.getPage(pageIndex) != null)) {
                Matrix transformMatrix = new Matrix();
                float scaledWidth = width * scale;
                float scaledHeight = height * scale;
                // Only remainders of 90, 180 and 270 rotate; any other remainder, including
                // negative ones, leaves the page unrotated. For example, width 100, height 50 and
                // scale 2 give 200 × 100; rotating 90° puts that at x −100..0, and translating by
                // scaledHeight (100) moves it to 0..100.
                int angle = pageBounds % 360;
                switch (angle) {
                    case 90:
                        transformMatrix.postRotate(90.0F);
                        transformMatrix.postTranslate(scaledHeight, 0.0F);
                        break;
                    case 180:
                        transformMatrix.postRotate(180.0F);
                        transformMatrix.postTranslate(scaledWidth, scaledHeight);
                        break;
                    case 270:
                        transformMatrix.postRotate(270.0F);
                        transformMatrix.postTranslate(0.0F, scaledWidth);
                        break;
                    default:
                }

                // A vertical mirror lands at negative y, so it is shifted back by the rotated
                // height: scaledHeight when upright or at 180, scaledWidth at 90 or 270.
                if ((flipped)) {
                    transformMatrix.postScale(1.0F, -1.0F);
                    if ((angle % 180) == 0) {
                        transformMatrix.postTranslate(0.0F, scaledHeight);
                    } else {
                        transformMatrix.postTranslate(0.0F, scaledWidth);
                    }
                }

                // Undoing the scale and appending the view matrix gives a page-to-screen
                // transform; inverting it carries the screen bounds back into page space.
                transformMatrix.postScale(1.0F / scale, 1.0F / scale);
                transformMatrix.postConcat(viewMatrix);
                RectF mapped = new RectF(viewBounds);
                Matrix inverse = new Matrix();
                transformMatrix.invert(inverse);
                inverse.mapRect(mapped);
                return mapped;
            }
        }

        return null;
    }

    public final Page getTileInfo(int pageIndex) {
        Page tileInfo = null;
        DocumentInfo document = (DocumentInfo) this.tileGrid.get();
        if ((document != null) && (pageIndex >= 0) && (pageIndex < document.getPageCount())) {
            tileInfo = document.getPage(pageIndex);
        }

        return tileInfo;
    }

    public final void attachSurface() {
        TileViewCallback callback = (TileViewCallback) this.callback.get();
        SurfaceHolder surfaceHolder = (SurfaceHolder) this.surfaceHolder.get();
        if ((callback != null) && (surfaceHolder != null)) {
            callback.onSurfaceAttached(surfaceHolder, this.pageIndex);
        }
    }

    public final void applyTransform(boolean refresh, boolean viewForced) {
        TileViewCallback viewCallback = (TileViewCallback) this.callback.get();
        Matrix matrix = (Matrix) this.matrix.get();
        RectF bounds = (RectF) this.bounds.get();
        if ((viewCallback != null) && (matrix != null) && (bounds != null)) {
            viewCallback.onTransformChanged(this.pageIndex, matrix, bounds, refresh, viewForced);
        }
    }

    /**
     * Reads the length of the first matrix row, which equals the zoom even under rotation. At
     * scale 2 rotated 90° that row holds 0 and −2, giving √4 = 2; if the matrix is gone, it
     * reports 1.
     */
    public final float getScale() {
        Matrix matrix = (Matrix) this.matrix.get();
        float scale = 1.0F;
        if ((matrix != null)) {
            float[] values = new float[9];
            matrix.getValues(values);
            scale = (float) Math.sqrt(values[0] * values[0] + values[1] * values[1]);
        }

        return scale;
    }

    public final TileGrid getTileSpec(int pageIndex) {
        TileGrid grid = null;
        DocumentInfo document = (DocumentInfo) this.tileGrid.get();
        if ((document != null) && (pageIndex >= 0) && (pageIndex < document.getPageCount())) {
            Page page = document.getPage(pageIndex);
            if ((page != null)) {
                grid = new TileGrid(page);
            }
        }

        return grid;
    }

    public final TileDefaults getViewState() {
        return (TileDefaults) this.viewState.get();
    }

    /**
     * Subtracts the matrix translation, found by mapping the origin, from the centre point:
     * translation (30, 40) and centre (200, 300) give (170, 260). The stored PointF is shifted in
     * place, so each call moves it again. If the PointF was collected, the bounds centre is used
     * instead; if the matrix or bounds are gone, the centre is returned unchanged and may be null.
     */
    public final PointF getOffset() {
        Matrix matrix = (Matrix) this.matrix.get();
        RectF bounds = (RectF) this.bounds.get();
        PointF offset = (PointF) this.centerPoint.get();
        if ((matrix != null) && (bounds != null)) {
            float[] coords = new float[]{0.0F, 0.0F};
            matrix.mapPoints(coords);
            if ((offset == null)) {
                offset = new PointF(bounds.centerX(), bounds.centerY());
            }

            offset.offset(-coords[0], -coords[1]);
        }

        return offset;
    }
}
