/*
 * Makes a plain Button in the mobile data warning dialog act as a checkbox. Each click flips its
 * selected state and sets the on or off image to match. WarningOkClickListener later reads that
 * state.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;
import android.widget.Button;

import jp.co.fenrovex.ic.connectstation.R;

final class WarningCheckBoxClickListener implements View.OnClickListener {

    final CigReceiveFragment fragment;
    final Button checkBox;

    WarningCheckBoxClickListener(CigReceiveFragment parent, Button checkBox) {
        this.fragment = parent;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        boolean check = checkBox.isSelected();
        checkBox.setSelected(!check);
        checkBox.setBackgroundResource((checkBox.isSelected()) ? R.drawable.img_btn_checkbox_on : R.drawable.img_btn_checkbox_off);
    }
}
