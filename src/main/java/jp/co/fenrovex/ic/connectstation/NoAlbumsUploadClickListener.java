/*
 * Click handler that opens the activity's image picker on each click, with no check made before
 * opening it.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class NoAlbumsUploadClickListener implements View.OnClickListener {

    final AlbumActivity activity;
    final ItemFragment fragment;

    NoAlbumsUploadClickListener(ItemFragment fragment, AlbumActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openImagePicker();
    }
}
