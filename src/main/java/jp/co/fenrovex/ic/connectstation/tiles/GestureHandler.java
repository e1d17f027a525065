/*
 * Turns single-pointer gestures into changes to the shared TileViewController matrix and into tile
 * requests. A double tap toggles between the fit matrix and a zoom to maxScale around the tapped
 * point. A scroll translates the matrix, clamps it and requests a new tile. A fling, and a scroll,
 * are passed on to the DrawReceiver only when the page is at minScale. Each handler first checks
 * some of the controller's locked, animating or flinging flags, or a running zoom-limit animation,
 * and then returns the superclass result.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    final TileViewController viewer;

    GestureHandler(TileViewController v) { viewer = v; }

    @Override
    public final boolean onDoubleTap(MotionEvent ev) {
        if (viewer.locked || viewer.animating || viewer.flinging
                || viewer.zoomLimits.isRunning()) {
            return super.onDoubleTap(ev);
        }

        if (viewer.tileLoader != null) {
            float[] vals = new float[9];
            viewer.matrix.getValues(vals);
            // The zoom is recovered from the first matrix row as sqrt(a² + b²), which gives the
            // uniform scale whether or not the matrix rotates; for example, values 2 and 0 give 2.
            float curScale = (float) Math.sqrt(vals[0] * vals[0] + vals[1] * vals[1]);

            Matrix target;
            float[] pt = new float[]{ev.getX(), ev.getY()};

            Matrix inv = new Matrix();
            viewer.matrix.invert(inv);

            // In fitMode 1, a double tap at minScale zooms in and any other scale returns to fit.
            // In the other mode this is reversed: at maxScale it fits, and otherwise it zooms in.
            if (viewer.fitMode == 1) {
                // The inverse matrix maps the tap into page coordinates, so pt becomes the page
                // point under the finger.
                inv.mapPoints(pt);
                if (Math.abs(viewer.minScale - curScale) < 0.001) {
                    // The focus is the translation that keeps that page point under the finger at
                    // maxScale. For example, screen x 300 over page x 100 with maxScale 2 gives
                    // 300 − 200 = 100.
                    PointF focus = new PointF(
                            ev.getX() - pt[0] * viewer.maxScale,
                            ev.getY() - pt[1] * viewer.maxScale);
                    target = TileViewController.computeZoomMatrix(viewer,
                            viewer.pageIndex, viewer.viewRect, focus);
                } else {
                    target = viewer.computeFitMatrix(viewer.pageIndex, viewer.viewRect);
                }
            } else {
                inv.mapPoints(pt);
                if (Math.abs(viewer.maxScale - curScale) < 0.001) {
                    target = viewer.computeFitMatrix(viewer.pageIndex, viewer.viewRect);
                } else {
                    PointF focus = new PointF(
                            ev.getX() - pt[0] * viewer.maxScale,
                            ev.getY() - pt[1] * viewer.maxScale);
                    target = TileViewController.computeZoomMatrix(viewer,
                            viewer.pageIndex, viewer.viewRect, focus);
                }
            }

            // The target goes through clampMatrix before it is installed. Focus is cleared so that
            // the tile request carries no pinch point.
            viewer.matrix.set(viewer.clampMatrix(target, viewer.pageIndex, viewer.viewRect));
            viewer.focus = null;

            viewer.tileLoader.requestTile(viewer.renderListener,
                    viewer.holderRef.get(), viewer.matrix,
                    viewer.pageIndex, viewer.viewRect, viewer.focus);
        }
        return super.onDoubleTap(ev);
    }

    @Override
    public final boolean onFling(MotionEvent ev1, MotionEvent ev2, float vx, float vy) {
        if (viewer.locked || viewer.flinging || viewer.zoomLimits.isRunning()) {
            return super.onFling(ev1, ev2, vx, vy);
        }

        float[] vals = new float[9];
        viewer.matrix.getValues(vals);
        float curScale = (float) Math.sqrt(vals[0] * vals[0] + vals[1] * vals[1]);

        // A ratio within 0.001 of 1 means the page is at its smallest zoom, and only then does the
        // receiver get the fling.
        if (Math.abs((curScale / viewer.minScale) - 1) < 0.001) {
            if (viewer.view != null) {
                viewer.view.onFling(vx, vy);
            }
        }
        return super.onFling(ev1, ev2, vx, vy);
    }

    @Override
    public final boolean onScroll(MotionEvent ev1, MotionEvent ev2, float dx, float dy) {
        if (viewer.locked || viewer.zoomLimits.isRunning()) {
            return super.onScroll(ev1, ev2, dx, dy);
        }

        // Scrolls that arrive within 200 ms of the stamp PinchZoomListener.onScaleEnd sets are
        // swallowed, so fingers lifting after a pinch do not pan. The stamp is cleared after that,
        // so it blocks only once.
        if (viewer.lastTapTime > 0) {
            long elapsed = System.currentTimeMillis() - viewer.lastTapTime;
            if (elapsed < 200) {
                return false;
            }
        }
        viewer.lastTapTime = 0;

        // Scroll distances are old minus new position, so negating them makes the page follow the
        // finger.
        viewer.matrix.postTranslate(-dx, -dy);

        if (viewer.tileLoader != null) {
            viewer.matrix.set(viewer.clampMatrix(
                    viewer.matrix, viewer.pageIndex, viewer.viewRect));
            viewer.focus = null;

            viewer.tileLoader.requestTile(viewer.renderListener,
                    viewer.holderRef.get(), viewer.matrix,
                    viewer.pageIndex, viewer.viewRect, viewer.focus);
        }

        float[] vals = new float[9];
        viewer.matrix.getValues(vals);
        float curScale = (float) Math.sqrt(vals[0] * vals[0] + vals[1] * vals[1]);

        // At minScale the translation is still applied. Setting animating also blocks pinch and
        // double tap until ACTION_UP clears it, and the scroll goes to the receiver as well.
        if (Math.abs((curScale / viewer.minScale) - 1) < 0.001) {
            viewer.animating = true;
            if (viewer.view != null) {
                viewer.view.onScroll(dx, dy);
            }
        }
        return super.onScroll(ev1, ev2, dx, dy);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent ev) {
        // flinging is set by onScaleBegin, so taps during a pinch are not passed on.
        if (viewer.flinging) return super.onSingleTapConfirmed(ev);
        if (viewer.view != null) {
            viewer.view.onSingleTap();
        }
        return super.onSingleTapConfirmed(ev);
    }
}
