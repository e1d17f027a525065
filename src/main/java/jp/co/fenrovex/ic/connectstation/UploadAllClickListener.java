/*
 * Upload button of the four-button toolbar. Every click calls AlbumActivity.openImagePicker, the
 * same call the two-button toolbar's upload button makes.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class UploadAllClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final AlbumActivity activity;

    UploadAllClickListener(AlbumSplitFragment albumSplitFragment, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        this.activity.openImagePicker();
    }
}
