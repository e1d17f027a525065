/*
 * Handler for the search image button. It checks the page's mode again at click time and reads
 * currentAlbum from the owner's j() cast to AlbumActivity. It opens the search dialog only in
 * Normal mode with an album set.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class OpenAlbumClickListener implements View.OnClickListener {
    final ItemPageFragment owner;
    final AlbumActivity activity;

    OpenAlbumClickListener(ItemPageFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.viewMode == AlbumMode.Normal) {
            AlbumActivity alb = (AlbumActivity) this.owner.j();
            Album album = alb.currentAlbum;
            if (album != null) {
                this.activity.showSearchDialog(album);
            }
        }
    }
}
