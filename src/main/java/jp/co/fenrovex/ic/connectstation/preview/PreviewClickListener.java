/*
 * Forwards any tap on the preview to the owning fragment's listener as onScreenTapped, and ignores
 * the tap when no listener is set.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.view.View;

final class PreviewClickListener implements View.OnClickListener {

    final PreviewPageFragment owner;

    PreviewClickListener(PreviewPageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.listener != null) {
            this.owner.listener.onScreenTapped();
        }
    }
}
