/*
 * Submit button handler that gives the picker's listener the selection list captured when this
 * listener was built, as the chosen items.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

import java.util.ArrayList;

final class PickerSubmitClickListener implements View.OnClickListener {
    final ImagePickerFragment owner;
    final ArrayList selected;

    PickerSubmitClickListener(ImagePickerFragment owner, ArrayList selected) {
        this.owner = owner;
        this.selected = selected;
    }

    @Override
    public final void onClick(View view) {
        owner.listener.onItemsChosen(selected);
    }
}
