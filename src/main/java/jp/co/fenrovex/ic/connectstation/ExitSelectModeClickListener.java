/*
 * Cancel button handler of Select mode. Each click returns the split screen to Normal mode through
 * setMode.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ExitSelectModeClickListener implements View.OnClickListener {
    final AlbumSplitFragment fragment;

    ExitSelectModeClickListener(AlbumSplitFragment albumSplitFragment) {
        this.fragment = albumSplitFragment;
    }

    public final void onClick(View v) {
        this.fragment.setMode(DetailMode.Normal);
    }
}
