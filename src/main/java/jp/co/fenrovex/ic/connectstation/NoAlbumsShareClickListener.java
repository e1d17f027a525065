/*
 * Click handler that passes every click to openCigTop on the activity it was given, whatever view
 * was clicked; it also keeps the owning fragment from construction.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class NoAlbumsShareClickListener implements View.OnClickListener {
    final ItemFragment owner;
    final AlbumActivity activity;

    NoAlbumsShareClickListener(ItemFragment owner, AlbumActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openCigTop();
    }
}
