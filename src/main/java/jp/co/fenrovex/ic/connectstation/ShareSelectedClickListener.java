/*
 * Click handler of the album list pane. Every click calls AlbumActivity.openCigTop, and neither
 * the view nor masterFragment is used.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ShareSelectedClickListener implements View.OnClickListener {
    final AlbumFragment masterFragment;
    final AlbumActivity activity;

    ShareSelectedClickListener(AlbumFragment fragment, AlbumActivity activity2) {
        this.masterFragment = fragment;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        this.activity.openCigTop();
    }
}
