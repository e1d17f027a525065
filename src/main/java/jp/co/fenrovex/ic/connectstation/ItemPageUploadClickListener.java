/*
 * Upload button handler on the item page: each click opens the activity's image picker, with no
 * check of the page's state.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ItemPageUploadClickListener implements View.OnClickListener {
    final ItemPageFragment helper;
    final AlbumActivity activity;

    ItemPageUploadClickListener(ItemPageFragment helper, AlbumActivity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openImagePicker();
    }
}
