/*
 * Share button of the four-button toolbar. Every click calls AlbumActivity.openCigTop, and
 * fragment is never read.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ShareAllClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final AlbumActivity activity;

    ShareAllClickListener(AlbumSplitFragment albumSplitFragment, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        this.activity.openCigTop();
    }
}
