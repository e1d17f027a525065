/*
 * A SurfaceView that owns a TileViewController and exposes it to hosts. load installs a TileLoader
 * for a page and locks gestures until the first zoom frame, and pause and resume cancel and refit.
 * Touches go to the gesture detector for one pointer and to the scale detector for two or more.
 * ACTION_UP tells the DrawReceiver the touch ended and clears the animating and flinging flags
 * that the gesture handlers set.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class TileSurfaceView extends SurfaceView {

    private final TileViewController engine;

    public TileSurfaceView(Context context) {
        super(context);
        engine = new TileViewController(context, getHolder());
    }

    public TileSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        engine = new TileViewController(context, getHolder());
    }

    public TileSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        engine = new TileViewController(context, getHolder());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TileSurfaceView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        engine = new TileViewController(context, getHolder());
    }

    public final void reset() {
        engine.pan();
    }

    public final void load(String key, int page, int level) {
        TileViewController e = engine;
        // Loading starts locked, with an identity matrix and fitMode 1. SurfaceCallbacks redraws
        // from identity while locked, and TileDrawController clears the flag after the first zoom
        // frame.
        e.locked = true;
        e.matrix.reset();
        e.fitMode = 1;

        e.tileLoader = new TileLoader(key, level);
        e.tileLoader.reset();
        e.pageIndex = page;

        // An empty viewRect means the surface has no size yet, and surfaceChanged later triggers
        // the update.
        if (!e.viewRect.isEmpty()) {
            e.updateTiles();
        }
    }

    /**
     * Returns true if the mapped page reaches a requested edge after rounding. The left test
     * passes when the view's left is at or before the page's left, and the right test when the
     * page's right is at or before the view's right. It also returns true when the page index is
     * not a valid tile.
     */
    public final boolean isAtEdge(boolean checkLeft, boolean checkRight) {
        TileViewController e = engine;
        boolean left = true;
        boolean right = true;

        if (TileLoader.isValidTile(e.pageIndex)) {
            RectF bounds = TileLoader.getTileBounds(e.pageIndex);
            RectF targetRect = new RectF();
            e.matrix.mapRect(targetRect, bounds);

            left = checkLeft && Math.round(e.viewRect.left) <= Math.round(targetRect.left);
            right = checkRight && Math.round(targetRect.right) <= Math.round(e.viewRect.right);
        }
        return left || right;
    }

    public final void pause() {
        engine.cancelCurrentTile();
    }

    public final void resume() {
        engine.resetToFit();
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        TileViewController e = engine;
        // The loader is cancelled and dropped, so every callback that checks for a non-null
        // tileLoader stops requesting tiles.
        if (e.tileLoader != null) {
            e.tileLoader.cancelTile(e.pageIndex);
            e.tileLoader = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TileViewController e = engine;
        // Holds the masked action code, which is used only to detect ACTION_UP.
        int pointers = event.getAction() & MotionEvent.ACTION_MASK;
        int count = event.getPointerCount();

        if (count == 1) {
            e.gestureDetector.onTouchEvent(event);
        } else if (count >= 2) {
            e.scaleDetector.onTouchEvent(event);
        }

        if (pointers == MotionEvent.ACTION_UP) {
            if (e.view != null) {
                e.view.onTouchEnd();
            }
            e.animating = false;
            e.flinging = false;
        }
        // Every event is consumed so that the rest of the gesture keeps arriving.
        return true;
    }

    public void setDrawReceiver(DrawReceiver rec) {
        engine.view = rec;
    }
}
