/*
 * Click handler for the picker's back or close button; it forwards the tap to the fragment's
 * listener and does nothing once that listener is cleared.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final ImagePickerFragment owner;

    BackClickListener(ImagePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.listener != null) owner.listener.onBackClick();
    }
}
