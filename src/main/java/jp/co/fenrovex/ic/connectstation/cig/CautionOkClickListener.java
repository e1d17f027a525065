/*
 * OK handler for the send-to-smartphone caution dialog. It saves the shared checkbox button's
 * selected state under KEY_SEND_TO_MOBILE_CAUTION_INFO and closes the dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * スマートフォンへの送信に関する諸注意のOKボタン押下処理
 */
final class CautionOkClickListener implements View.OnClickListener {

    private final CigSelectSendDestinationFragment fragment;
    private final Button button;
    private final AlertDialog dialog;

    CautionOkClickListener(final CigSelectSendDestinationFragment fragment,
                           final Button button,
                           final AlertDialog dialog) {
        this.fragment = fragment;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // 次回以降本ダイアログを表示しない
        CigPreferences.putBoolean(PreferenceKey.KEY_SEND_TO_MOBILE_CAUTION_INFO.key, button.isSelected());
        // The preference is written before dismissal. Once it is true, both
        // CigSelectSendDestinationFragment.a(View, Bundle) and MobileDataWarningOkListener skip
        // showCautionDialog on later visits.
        dialog.dismiss();
    }
}
