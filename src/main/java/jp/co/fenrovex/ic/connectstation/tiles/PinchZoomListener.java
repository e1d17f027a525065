/*
 * Applies pinch zoom to the TileViewController matrix. onScaleBegin sets flinging and resets the
 * stored scale to 1. Each onScale divides the detector factor by the stored scale, clamps the step
 * to the zoom range, scales about the focus and requests a tile. In fitMode 1, onScaleEnd animates
 * back into [minScale, maxScale] through a MatrixTransition on a new thread. It also stamps
 * lastTapTime so that GestureHandler ignores scrolls briefly.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import jp.co.fenrovex.ic.connectstation.tiling.AnimationController;
import jp.co.fenrovex.ic.connectstation.tiling.MatrixTransition;

final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TileViewController viewer;

    PinchZoomListener(TileViewController v) { viewer = v; }

    @Override
    public final boolean onScale(ScaleGestureDetector det) {
        if (viewer.locked || viewer.animating || viewer.zoomLimits.isRunning()) {
            return super.onScale(det);
        }

        float[] vals = new float[9];
        viewer.matrix.getValues(vals);
        float curScale = (float) Math.sqrt(vals[0] * vals[0] + vals[1] * vals[1]);

        float detScale = det.getScaleFactor();
        // The step is the detector factor relative to the one stored at the last applied step,
        // which is 1 right after onScaleBegin.
        float factor = detScale / viewer.scale;

        float minLimit = viewer.minScale * 1.0f;
        float maxLimit = viewer.maxScale * 1.0f;

        // In fitMode 1 a pinch may overshoot to half the minimum and twice the maximum, and
        // onScaleEnd then animates back into range.
        if (viewer.fitMode == 1) {
            minLimit = viewer.minScale * 0.5f;
            maxLimit = viewer.maxScale * 2.0f;
        }

        // A step that would cross a limit is cut to land exactly on it. For example, curScale 1.5,
        // factor 0.5 and minLimit 1 give factor 1/1.5 ≈ 0.667 and a scale of 1.
        if (factor < 1.0f) {
            float projected = curScale * factor;
            if (projected < minLimit) factor = minLimit / curScale;
        } else if (factor > 1.0f) {
            float projected = curScale * factor;
            if (projected > maxLimit) factor = maxLimit / curScale;
        }

        // The focus is kept even when nothing changes, because onScaleEnd reuses it as the centre
        // for pulling back from above maxScale.
        viewer.focus = new PointF(det.getFocusX(), det.getFocusY());

        // Steps under 0.1% are skipped and viewer.scale is left as it was, so small movements
        // build up into the next ratio.
        boolean changed = Math.abs(factor - 1) >= 0.001;

        if (changed) {
            float finalProjected = curScale * factor;
            if (finalProjected > maxLimit) {
                factor = maxLimit / curScale;
            }

            // Translating to the origin, scaling and translating back keeps the focus point fixed
            // on screen.
            viewer.matrix.postTranslate(-viewer.focus.x, -viewer.focus.y);
            viewer.matrix.postScale(factor, factor);
            viewer.matrix.postTranslate(viewer.focus.x, viewer.focus.y);
            viewer.scale = detScale;

            if (viewer.tileLoader != null) {
                viewer.matrix.set(viewer.clampMatrix(
                        viewer.matrix, viewer.pageIndex, viewer.viewRect));

                viewer.tileLoader.requestTile(viewer.renderListener,
                        viewer.holderRef.get(), viewer.matrix,
                        viewer.pageIndex, viewer.viewRect, viewer.focus);
            }
        }
        return super.onScale(det);
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector det) {
        if (viewer.locked || viewer.animating || viewer.zoomLimits.isRunning()) {
            return super.onScaleBegin(det);
        }
        // flinging marks a pinch in progress. GestureHandler then ignores double tap, fling and
        // single tap until TileSurfaceView clears the flag on ACTION_UP.
        viewer.flinging = true;
        viewer.scale = 1.0f;
        return super.onScaleBegin(det);
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector det) {
        if (viewer.locked || viewer.animating || viewer.zoomLimits.isRunning()) {
            super.onScaleEnd(det);
            return;
        }

        if (viewer.fitMode == 1) {
            Matrix current = viewer.matrix;
            float[] vals = new float[9];
            current.getValues(vals);
            float curScale = (float) Math.sqrt(vals[0] * vals[0] + vals[1] * vals[1]);

            Matrix target = null;
            // Below minScale the view snaps to the fit matrix. Above maxScale it is scaled by
            // maxScale / curScale about the last focus; for example, curScale 6 and maxScale 3
            // give 0.5.
            if (curScale < viewer.minScale) {
                target = viewer.computeFitMatrix(viewer.pageIndex, viewer.viewRect);
            } else if (curScale > viewer.maxScale) {
                float ratio = viewer.maxScale / curScale;
                float cx = viewer.focus != null ? viewer.focus.x : det.getFocusX();
                float cy = viewer.focus != null ? viewer.focus.y : det.getFocusY();

                // The target is a copy, so the live matrix stays unchanged as the start of the
                // transition.
                target = new Matrix(viewer.matrix);
                target.postTranslate(-cx, -cy);
                target.postScale(ratio, ratio);
                target.postTranslate(cx, cy);
                target = viewer.clampMatrix(target, viewer.pageIndex, viewer.viewRect);
            }

            if (target != null) {
                AnimationController ac = viewer.zoomLimits;
                Matrix from = viewer.matrix;
                // Any running transition is stopped, and the listener is set to the controller's
                // transformListener, before the new transition thread starts.
                ac.stop();
                ac.listener = viewer.transformListener;
                MatrixTransition tr = new MatrixTransition(ac, from, target);
                new Thread(tr).start();
            }
        }

        // This stamp feeds GestureHandler's 200 ms scroll guard, and it is set in every mode.
        viewer.lastTapTime = System.currentTimeMillis();
        super.onScaleEnd(det);
    }
}
