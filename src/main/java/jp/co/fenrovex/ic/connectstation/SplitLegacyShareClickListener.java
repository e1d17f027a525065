/*
 * Click handler on the split album screen; each click calls the activity's openCigTop.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class SplitLegacyShareClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final AlbumActivity activity;

    SplitLegacyShareClickListener(AlbumSplitFragment albumSplitFragment, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        this.activity.openCigTop();
    }
}
