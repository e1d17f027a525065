/*
 * Controls how one page is placed in a surface view and asks a TileLoader to render it. The page
 * transform lives in matrix, measured against viewRect. updateTiles, pan and resetToFit each
 * recompute or clamp that matrix, refresh the scale limits, clear focus and hand everything to
 * requestTile. fitMode 1 keeps the page fitted and centered. Other values keep the page at most
 * actual size and only pull it back when it leaves the view.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.connectstation.tiles.render.TileViewCallback;
import jp.co.fenrovex.ic.connectstation.tiling.AnimationController;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiling.MatrixListener;
import jp.co.fenrovex.ic.connectstation.tiling.Page;

final class TileViewController
{
    /**
     * Held weakly; once it is cleared, requestTile receives null and returns without scheduling.
     */
    final WeakReference<SurfaceHolder> holderRef;
    final ScaleGestureDetector scaleDetector;
    final GestureDetector gestureDetector;

    float scale;
    final Matrix matrix;
    final RectF viewRect;
    PointF focus;
    int pageIndex;
    /**
     * 1 fits the page to the view and derives minScale and maxScale from that fit. Other values
     * keep the defaults 0.01 and 2.
     */
    int fitMode;
    float maxScale;
    float minScale;
    AnimationController zoomLimits;
    boolean animating;
    boolean flinging;
    /**
     * When set, pan, cancelCurrentTile and resetToFit do nothing; updateTiles ignores it.
     */
    boolean locked;
    long lastTapTime;

    final MatrixListener transformListener;
    final TileViewCallback renderListener;

    TileLoader tileLoader;
    DrawReceiver view;

    // scales the page by maxScale and clamps the offset so the page keeps covering the view
    static Matrix computeZoomMatrix(TileViewController ctl, int page, RectF viewRect, PointF offset)
    {
        Matrix mat = new Matrix();
        RectF r0 = TileLoader.getTileBounds(page);
        RectF r1 = new RectF();
        mat.mapRect(r1, r0);
        float zoom = ctl.maxScale;
        mat.postScale(zoom, zoom);
        // For a 1000-wide view, an 800-wide page and zoom 2, the page is 1600 wide and minX is
        // -600. An offset of 100 becomes 0 and -700 becomes -600. The caller's offset is changed
        // in place.
        float minX = viewRect.width() - r1.width() * zoom;
        float minY = viewRect.height() - zoom * r1.height();
        offset.x = Math.max(Math.min(offset.x, 0f), minX);
        offset.y = Math.max(Math.min(offset.y, 0f), minY);
        mat.postTranslate(offset.x, offset.y);
        return mat;
    }

    private void updateScaleLimits() {
            minScale = 0.01f;
            maxScale = 2f;

            if (TileLoader.isValidTile(pageIndex) && !viewRect.isEmpty() && fitMode == 1) {
                Matrix m = new Matrix();
                m.set(computeFitMatrix(pageIndex, viewRect));
                float[] v = new float[9];
                m.getValues(v);
                // v[0] and v[1] are the matrix's x scale and x skew, so the square root gives the
                // fitted scale. For example, a fit of 0.25 gives limits 0.25 to 1, and a fit of
                // 0.5 gives 0.5 to 2.
                minScale = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1]);
                maxScale = Math.max(1f, minScale * 4f);
            }
    }

    final Matrix computeFitMatrix(int page, RectF viewRect) {
        Matrix mat = new Matrix();
        RectF r0 = TileLoader.getTileBounds(page);
        RectF r1 = new RectF();
        mat.mapRect(r1, r0);
        float scale = 1f;
        if (!r1.isEmpty()) {
            // fitMode 1 may enlarge a small page to fill the view, while other modes never scale
            // above 1. For a 1080 by 1920 view and a 2000 by 1000 page, the scale is min(0.54,
            // 1.92) = 0.54, and centering gives offsets 0 and 690.
            if (fitMode == 1) {
                float w = viewRect.width() / r1.width();
                float h = viewRect.height() / r1.height();
                scale = Math.min(w, h);
            } else {
                scale = Math.min(1f,
                    Math.min(viewRect.width() / r1.width(),
                             viewRect.height() / r1.height()));
            }
        }
        mat.postScale(scale, scale);
        float tx = (viewRect.width() - r1.width() * scale) / 2f;
        float ty = (viewRect.height() - r1.height() * scale) / 2f;
        mat.postTranslate(tx, ty);
        return mat;
    }

    final Matrix clampMatrix(Matrix mat, int page, RectF viewRect)
    {
        Matrix m1 = new Matrix(mat);
        RectF r0 = TileLoader.getTileBounds(page);
        RectF r1 = new RectF();
        m1.mapRect(r1, r0);

        float tx = 0f, ty = 0f;
        // On each axis, a page that fits inside the view is centered; otherwise any gap at an edge
        // is closed. For example, a 600-wide page at 0..600 in a 0..1000 view gives tx -200,
        // moving the page to 200..800.
        if(fitMode == 1)
        {
            if (r1.width() <= viewRect.width()) {
                tx = r1.centerX() - viewRect.centerX();
            } else if (r1.right < viewRect.right) {
                tx = r1.right - viewRect.right;
            } else if (viewRect.left < r1.left) {
                tx = r1.left - viewRect.left;
            }
            if (r1.height() <= viewRect.height()) {
                ty = r1.centerY() - viewRect.centerY();
            } else if (r1.bottom < viewRect.bottom) {
                ty = r1.bottom - viewRect.bottom;
            } else if (viewRect.top < r1.top) {
                ty = r1.top - viewRect.top;
            }
        } else {
            // Only a page lying fully outside the view is moved back, just until its edge meets
            // the view edge. A page ending at -50 moves right by 50.
            if (r1.right < viewRect.left) {
                tx = r1.right - viewRect.left;
            } else if (viewRect.right < r1.left) {
                tx = r1.left - viewRect.right;
            }
            if (r1.bottom < viewRect.top) {
                ty = r1.bottom - viewRect.top;
            } else if (viewRect.bottom < r1.top) {
                ty = r1.top - viewRect.bottom;
            }
        }

        m1.postTranslate(-tx, -ty);
        return m1;
    }

    final void updateTiles()
    {
        if(tileLoader == null) return;

        int pi = pageIndex;
        boolean valid = TileLoader.isValidTile(pi);
        if(!valid || viewRect.isEmpty()) return;

        Matrix mx = matrix;
        ViewerManager vm = ViewerManager.getInstance();
        DocumentInfo idx = vm.getTileSource();
        RectF vr = viewRect;

        if(idx != null && idx.getPageCount() > pi && pi >= 0)
        {
            Page ti;
            ti = idx.getPage(pi);
            if(ti != null) {
                // Missing page size or orientation is filled in from the viewer state before any
                // bounds are computed.
                if(ti.width <= 0) {
                    ti.setWidth(Long.toString(vm.state.getWidth(pi)));
                }
                if(ti.height <= 0) {
                    ti.setHeight(Long.toString(vm.state.getHeight(pi)));
                }
                if(ti.orientation <= 0) {
                    ti.setOrientation(Integer.toString(vm.state.getRotation(pi)));
                }
            }
        }

        // An identity matrix means the page has not been placed yet, so the loader state is reset
        // and the page is fitted. fitMode 1 refits on every call. Other modes keep the current
        // scale, center the page on the view and clamp it.
        if(mx.isIdentity()) {
            tileLoader.reset();
            mx.set(computeFitMatrix(pi, vr));
        } else if(fitMode == 1) {
            mx.set(computeFitMatrix(pi, vr));
        } else {
            Matrix m1 = new Matrix(mx);
            RectF r0 = TileLoader.getTileBounds(pi);
            RectF r1 = new RectF();
            m1.mapRect(r1, r0);
            m1.postTranslate(
                    -(r1.centerX() - vr.centerX()),
                    -(r1.centerY() - vr.centerY()));
            mx.set(clampMatrix(m1, pi, vr));
        }

        updateScaleLimits();
        focus = null;
        tileLoader.requestTile(renderListener, (SurfaceHolder) holderRef.get(), mx, pi, vr, focus);
    }

    public final void pan()
    {
        if(tileLoader == null || locked) return;
        boolean valid = TileLoader.isValidTile(pageIndex);
        if(valid)
        {
            Matrix mx = matrix;
            RectF vr = viewRect;
            int pi = pageIndex;

            // Resetting the loader makes the following request count as a change, so tiles are
            // scheduled again.
            tileLoader.reset();
            updateScaleLimits();
            mx.set(clampMatrix(mx, pi, vr));
            focus = null;
            tileLoader.requestTile(renderListener, (SurfaceHolder) holderRef.get(), mx, pi, vr, focus);
        }
    }

    public final void cancelCurrentTile()
    {
        if(tileLoader == null || locked) return;
        boolean valid = TileLoader.isValidTile(pageIndex);
        if(valid) {
            tileLoader.cancelTile(pageIndex);
        }
    }

    final void resetToFit()
    {
        if(tileLoader == null || locked) return;

        int pi = pageIndex;
        RectF vr = viewRect;
        boolean valid = TileLoader.isValidTile(pi);
        if(valid)
        {
            tileLoader.reset();
            updateScaleLimits();
            matrix.set(computeFitMatrix(pi, vr));
            focus = null;
            tileLoader.requestTile(renderListener, (SurfaceHolder) holderRef.get(), matrix, pi, vr, focus);
        }
    }

    /**
     * Starts at scale 1 with an identity matrix and an empty view, so once viewRect is set,
     * updateTiles fits the page.
     */
    TileViewController(Context ctx, SurfaceHolder sh)
    {
        this.scale = 1.0f;
        this.matrix = new Matrix();
        this.viewRect = new RectF();
        this.focus = null;
        this.pageIndex = 0;
        this.maxScale = 2f;
        this.minScale = 0.01f;
        this.zoomLimits = new AnimationController();
        this.lastTapTime = 0l;

        this.transformListener = new TransformListener(this);
        this.renderListener = new TileDrawController(this);

        holderRef = new WeakReference(sh);
        scaleDetector = new ScaleGestureDetector(ctx, new PinchZoomListener(this));
        gestureDetector = new GestureDetector(ctx, new GestureHandler(this));
        sh.addCallback(new SurfaceCallbacks(this));
    }
}
