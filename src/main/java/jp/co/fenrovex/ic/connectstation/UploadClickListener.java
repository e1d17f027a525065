package jp.co.fenrovex.ic.connectstation;

import android.view.View;

/**
 * Upload button of the two-button toolbar. It hands off to the activity's openImagePicker.
 */
final class UploadClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;
    final AlbumActivity activity;

    UploadClickListener(AlbumSplitFragment albumSplitFragment, AlbumActivity activity2) {
        this.fragment = albumSplitFragment;
        this.activity = activity2;
    }

    public final void onClick(View v) {
        this.activity.openImagePicker();
    }
}
