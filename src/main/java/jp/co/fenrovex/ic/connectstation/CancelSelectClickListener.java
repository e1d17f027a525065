/*
 * Click handler for the Cancel button shown in Select mode; returning to Normal mode clears the
 * selection and the activity's saved ids.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class CancelSelectClickListener implements View.OnClickListener {

    final ImagePickerFragment owner;

    CancelSelectClickListener(ImagePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.setMode(PickerMode.Normal);
    }
}
