/*
 * Every click switches the owning item fragment to Normal selection mode; no activity or view
 * state is checked.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ItemNormalModeClickListener implements View.OnClickListener {
    final ItemFragment owner;

    ItemNormalModeClickListener(ItemFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.setMode(ItemSelectionMode.Normal);
    }
}
