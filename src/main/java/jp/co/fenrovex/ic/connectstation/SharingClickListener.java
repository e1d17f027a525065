/*
 * Handles the share button of the four-button toolbar. A click only calls the activity's
 * openCigTop; the view and fragment are not used.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class SharingClickListener implements View.OnClickListener {

    final AlbumActivity activity;
    final ItemFragment fragment;

    SharingClickListener(ItemFragment fragment, AlbumActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openCigTop();
    }
}
