/*
 * Back-button handler for the album list pane. Every click calls
 * AlbumActivity.handleBackNavigation, and masterFragment is never read.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class AlbumBackClickListener implements View.OnClickListener {
    final AlbumFragment masterFragment;
    final AlbumActivity activity;

    AlbumBackClickListener(AlbumFragment fragment, AlbumActivity activity2) {
        this.masterFragment = fragment;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        this.activity.handleBackNavigation();
    }
}
