/*
 * Item-page counterpart of the item list's upload handler: every click opens the activity's image
 * picker, and the stored page fragment is never read.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ItemPageLegacyUploadClickListener implements View.OnClickListener {
    final ItemPageFragment owner;
    final AlbumActivity activity;

    ItemPageLegacyUploadClickListener(ItemPageFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openImagePicker();
    }
}
