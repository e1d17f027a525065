/*
 * Click handler for the search icon; it forwards the tap only in Normal mode and only while the
 * fragment still has a listener.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final ImagePickerFragment owner;

    SearchClickListener(ImagePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.mode == PickerMode.Normal && owner.listener != null) {
            owner.listener.onSearchClick();
        }
    }
}
