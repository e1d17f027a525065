/*
 * Click handler that puts the album list pane into Select mode and records its selection in the
 * activity as pending.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class SelectItemsClickListener implements View.OnClickListener {
    final AlbumFragment masterFragment;
    final ConnectSession station;
    final AlbumActivity activity;

    SelectItemsClickListener(AlbumFragment fragment, ConnectSession connectSession, AlbumActivity activity2) {
        this.masterFragment = fragment;
        this.station = connectSession;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        // With no albums in the session the click is ignored. pendingItems is cleared so that only
        // the album selection stays pending.
        if (this.station.albums.size() > 0) {
            this.masterFragment.setMode(MasterViewMode.Select);
            this.activity.pendingAlbums = this.masterFragment.getSelectedAlbums();
            this.activity.pendingItems = null;
        }
    }
}
