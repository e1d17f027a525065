package jp.co.fenrovex.ic.connectstation;

import android.view.View;

/**
 * Upload button in the four-button toolbar, with the same action as NoAlbumsUploadClickListener.
 */
final class AlbumUploadClickListener implements View.OnClickListener {

    final AlbumActivity activity;
    final ItemFragment fragment;

    AlbumUploadClickListener(ItemFragment fragment, AlbumActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openImagePicker();
    }
}
