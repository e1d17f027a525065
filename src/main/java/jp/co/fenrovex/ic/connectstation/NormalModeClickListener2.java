package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class NormalModeClickListener2 implements View.OnClickListener {
    final ItemFragment owner;

    NormalModeClickListener2(ItemFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.setMode(ItemSelectionMode.Normal);
    }
}
