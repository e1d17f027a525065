/*
 * Makes a plain Button behave as a checkbox. Each click flips its selected state and swaps its
 * background between the on and off checkbox images. TvOkClickListener later reads that selected
 * state from the same Button.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;
import android.widget.Button;

final class TvCheckBoxClickListener implements View.OnClickListener {
    final TvDescriptionFragment fragment;
    final Button checkBox;

    TvCheckBoxClickListener(TvDescriptionFragment fragment, Button checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        checkBox.setSelected(!checkBox.isSelected());
        checkBox.setBackgroundResource(checkBox.isSelected() ? R.drawable.img_btn_checkbox_on :
                R.drawable.img_btn_checkbox_off);
    }
}
