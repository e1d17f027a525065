/*
 * Handles the fourth toolbar button. It clears the activity's selection, then shows either the
 * default screen or the album detail.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class AlbumOptionsClickListener implements View.OnClickListener {

    final AlbumActivity activity;
    final ItemFragment fragment;

    AlbumOptionsClickListener(ItemFragment fragment, AlbumActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AlbumActivity act = this.activity;
        act.clearSelection();
        // A tablet in landscape always gets the default screen; a phone or a portrait tablet gets
        // the album detail only when currentAlbum is set.
        if ((!MediaUtils.isTablet(act)) || (MediaUtils.isPortrait(act))) {
            if (act.currentAlbum == null) {
                act.showDefaultScreen();
            } else {
                act.showAlbumDetail();
            }
        } else {
            act.showDefaultScreen();
        }
    }
}
