/*
 * Decides whether a preview pager should take over a touch gesture from its page or leave it to
 * the content. Multi-touch is always left to the content. With a live fragment registered through
 * setTouchFragment, a horizontal move is handed to the pager when the fragment's thumbnail view is
 * visible; otherwise it is handed over only when the preview view reports it is at an edge for
 * that direction. Exceptions thrown by the ViewPager base class during touch handling are
 * swallowed and treated as not consumed.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class PreviewPager extends ViewPager {
    /**
     * X of the last ACTION_DOWN; moves are measured from this point, not from the previous move.
     */
    private float lastTouchX;
    /**
     * Must refer to a PreviewFragment, because the referent is cast to that type; the weak
     * reference does not keep the fragment alive, and a cleared reference falls back to plain
     * ViewPager behaviour.
     */
    WeakReference touchFragment;

    public PreviewPager(Context context) {
        super(context);
    }

    public PreviewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        boolean isPass = true;

        // With two or more pointers isPass becomes false, so the pager never intercepts a pinch
        // and the child keeps the gesture.
        final int pointerCount = event.getPointerCount();
        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;

        // マルチタッチはインターセプトしない
        if (pointerCount > 1) {
            isPass = false;
        } else if (touchFragment != null) {
            // A null referent leaves isPass true, so the base ViewPager decides as usual.
            PreviewFragment frame = (PreviewFragment) touchFragment.get();
            if (frame != null) {
                // イベントハンドリング
                switch (maskedAction) {
                    case MotionEvent.ACTION_DOWN: {
                        // The base class must still see DOWN so it can start tracking a possible
                        // swipe.
                        lastTouchX = event.getX();
                        isPass = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float x = event.getX();
                        // A zero delta counts as moving right. Example: down at 100 and move to 80
                        // gives -20, so the move is treated as leftward.
                        final float deltaDx = x - lastTouchX;
                        final boolean isMovingRight = deltaDx >= 0;
                        final boolean isMovingLeft = !isMovingRight;

                        // A missing thumbnail view is treated the same as a hidden one.
                        boolean isThumbnailVisible = true;
                        if (frame.thumbnailView != null) {
                            if (frame.thumbnailView.getVisibility() != View.VISIBLE)
                                isThumbnailVisible = false;
                        }
                        else
                            isThumbnailVisible = false;

                        // Visible thumbnail: pass to the pager. Hidden thumbnail with a preview
                        // view: pass only if isAtEdge allows it. Hidden thumbnail and no preview
                        // view: do not pass.
                        isPass = frame.previewView != null && !isThumbnailVisible
                                ? frame.previewView.isAtEdge(isMovingRight, isMovingLeft)
                                : isThumbnailVisible;
                        break;
                    }
                    default: {
                        isPass = true;
                        break;
                    }
                }
            }
        }
        // Even when isPass is true, the base class makes the final decision; any throwable yields
        // false, meaning no interception.
        try {
            if (isPass) result = super.onInterceptTouchEvent(event);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Any throwable from the base class is discarded and the event is reported as not handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            ret = super.onTouchEvent(event);
        } catch (Throwable ignored) {
        }
        return ret;
    }

    public void setTouchFragment(WeakReference touchFragment) {
        this.touchFragment = touchFragment;
    }
}
