/*
 * Click handler for the Select button; it enters Select mode unless the hosting
 * ImagePickerActivity has its searchShown flag set.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class SelectModeClickListener implements View.OnClickListener {
    final ImagePickerFragment owner;

    SelectModeClickListener(ImagePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ImagePickerActivity imageActivity = (ImagePickerActivity) owner.j();
        if (!imageActivity.searchShown) {
            owner.setMode(PickerMode.Select);
        }
    }
}
