/*
 * Search button of the split screen's Normal-mode navigation bar. It opens the activity's search
 * dialog for the album captured when the bar was built.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class AlbumSelectClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final Album album;
    final AlbumActivity activity;

    AlbumSelectClickListener(AlbumSplitFragment albumSplitFragment, Album album2, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.album = album2;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        // Clicks are ignored once the split screen has left Normal mode, or when the bar was built
        // with no album, which is the case where the disabled search image is shown.
        if (this.fragment.mode == DetailMode.Normal && this.album != null) {
            // Only open the search while neither pane is selecting
            if (this.fragment.getMasterFragment().mode != MasterViewMode.Select && this.fragment.getDetailFragment().viewMode != AlbumMode.Select) {
                this.activity.showSearchDialog(this.album);
            }
        }
    }
}
