/*
 * Select button handler. It switches the split screen into Select mode only while no search is
 * shown and the session has at least one album; otherwise the click is ignored.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class EnterSelectModeClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final AlbumActivity activity;
    final ConnectSession station;

    EnterSelectModeClickListener(AlbumSplitFragment albumSplitFragment, AlbumActivity activity2, ConnectSession connectSession) {
        this.fragment = albumSplitFragment;
        this.activity = activity2;
        this.station = connectSession;
    }

    public final void onClick(View v) {
        if (!this.activity.searchShown && this.station.albums.size() > 0) {
            this.fragment.setMode(DetailMode.Select);
        }
    }
}
