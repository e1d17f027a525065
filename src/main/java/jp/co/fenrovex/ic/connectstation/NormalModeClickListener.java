/*
 * Click handler that returns the album list pane to Normal mode on every click, with no other
 * checks.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class NormalModeClickListener implements View.OnClickListener {
    final AlbumFragment masterFragment;

    NormalModeClickListener(AlbumFragment fragment) {
        this.masterFragment = fragment;
    }

    public final void onClick(View v) {
        this.masterFragment.setMode(MasterViewMode.Normal);
    }
}
