package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class AlbumsClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final AlbumActivity activity;

    AlbumsClickListener(AlbumSplitFragment albumSplitFragment, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.activity = activity2;
    }

    /**
     * Clears the selection first, then calls showItemList. This is the second button of the four-button
     * toolbar.
     */
    public final void onClick(View v) {
        this.activity.clearSelection();
        this.activity.showItemList();
    }
}
