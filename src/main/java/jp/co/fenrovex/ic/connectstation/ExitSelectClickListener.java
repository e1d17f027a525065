/*
 * Click handler for the Cancel button in select mode; switching the page back to normal also makes
 * setViewMode clear the activity's pending lists.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ExitSelectClickListener implements View.OnClickListener {
    final ItemPageFragment owner;

    ExitSelectClickListener(ItemPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.setViewMode(AlbumMode.Normal);
    }
}
