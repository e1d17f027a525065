/*
 * Turns tile-view gestures into changes on the owning PreviewFragment: taps, flings and touch ends
 * reset the swipe view, an upward fling reports onSwipeUp, and vertical scrolls either show the
 * swipe view or drag it through the fragment's shared swipeMatrix until it reaches swipeScale.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.os.Handler;
import android.os.Looper;

import jp.co.fenrovex.ic.connectstation.tiles.DrawReceiver;

final class GestureHandler implements DrawReceiver
{
    final PreviewFragment owner;
    GestureHandler(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onTileDrawn()
    {
        // タイル描画後の処理をメインスレッドで行う
        new Handler(Looper.getMainLooper()).post(new HideViewsRunnable(this));
    }
    @Override
    public final void onTouchEnd()
    {
        owner.resetSwipeView();
    }
    @Override
    public final void onFling(float velocityX, float velocityY)
    {
        owner.resetSwipeView();
        // An upward fling needs vertical speed over twice the horizontal and below -1000; for
        // example (300, -1500) passes because 600 < 1500, while (800, -1500) fails because 1600 is
        // not below 1500.
        if ((Math.abs(velocityX * 2) < Math.abs(velocityY)) && (velocityY < -1000)) {
            if ((owner.listener != null) && (owner.previewInfo != null)) {
                owner.listener.onSwipeUp(owner.previewInfo);
            }
        }
    }
    @Override
    public final void onSingleTap()
    {
        owner.resetSwipeView();
        if (owner.listener != null) {
            owner.listener.onTap();
        }
    }
    @Override
    public final void onScroll(float distanceX, float distanceY)
    {
        // Local previews and fragments without a swipingView ignore scrolling.
        if ((owner.previewInfo == null) || owner.previewInfo.isLocal()) {
            return;
        }
        if (owner.swipingView == null) {
            return;
        }

        if (owner.swipeMatrix == null) {
            // This uses the same two-to-one vertical dominance rule as onFling. Without a swipe
            // matrix, such a scroll shows the swipe view.
            if ((Math.abs(distanceX) * 2) < Math.abs(distanceY) && (distanceY > 0)) { // ほぼ真下へのスクロール
                owner.showSwipeView();
            }
        }
        else {
            // Each scroll adds to the translation already held in swipeMatrix, so the drag
            // accumulates across events.
            owner.swipeMatrix.postTranslate(0, -distanceY);
            owner.swipingView.setImageMatrix(owner.swipeMatrix);

            // The swipe view is reset once getMatrixScaleY of the matrix reaches swipeScale.
            if (owner.swipeScale <= PreviewFragment.getMatrixScaleY(owner.swipeMatrix)) {
                owner.resetSwipeView();
            }
        }
    }
};
