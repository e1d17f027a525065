/*
 * Navigation bar back button handler that AlbumSplitFragment installs in Normal mode. Every click
 * calls AlbumActivity.handleBackNavigation, and fragment is never read.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class NavBackClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final AlbumActivity activity;

    NavBackClickListener(AlbumSplitFragment albumSplitFragment, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        this.activity.handleBackNavigation();
    }
}
