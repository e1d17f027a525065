package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class DeleteClickListener2 implements View.OnClickListener {
    final ItemPageFragment owner;
    final AlbumActivity activity;

    DeleteClickListener2(ItemPageFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openImagePicker();
    }
}
