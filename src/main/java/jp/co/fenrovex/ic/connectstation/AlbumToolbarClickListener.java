/*
 * Click handler for an album toolbar view: each click clears the activity's current selection and
 * then shows the item list, in that order.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class AlbumToolbarClickListener implements View.OnClickListener {
    final ItemPageFragment helper;
    final AlbumActivity activity;

    AlbumToolbarClickListener(ItemPageFragment helper, AlbumActivity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AlbumActivity albumActivity = this.activity;
        albumActivity.clearSelection();
        albumActivity.showItemList();
    }
}
