/*
 * Runs on the main looper after a tile is drawn, hiding the fragment's duringView and
 * thumbnailView when present and setting its state to 3.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.view.View;

// タイル表示時の後処理Runnable
final class HideViewsRunnable implements Runnable
{
    final GestureHandler owner;
    HideViewsRunnable(GestureHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        if (owner.owner.duringView != null) {
            owner.owner.duringView.setVisibility(View.GONE);
        }
        if (owner.owner.thumbnailView != null) {
            owner.owner.thumbnailView.setVisibility(View.GONE);
        }
        owner.owner.state = 3;
    }
};
