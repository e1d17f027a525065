/*
 * Handles OK in the mobile data warning dialog. It saves whether the not-ask button is selected
 * under the receive warning preference key, then dismisses the dialog. Once true is saved,
 * CigReceiveFragment no longer shows the warning.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

final class WarningOkClickListener implements View.OnClickListener {

    final CigReceiveFragment fragment;
    final Button checkBox;
    final AlertDialog dialog;

    WarningOkClickListener(CigReceiveFragment parent, Button checkBox, AlertDialog dialog) {
        this.fragment = parent;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        CigPreferences.putBoolean(PreferenceKey.KEY_MOBILE_DATA_COMMUNICATION_WARNING_RECEIVE.key, checkBox.isSelected());
        dialog.dismiss();
    }
}
