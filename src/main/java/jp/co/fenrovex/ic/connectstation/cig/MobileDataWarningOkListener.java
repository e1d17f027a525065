/*
 * OK handler for the mobile-data warning dialog. It stores the shared checkbox state under
 * KEY_MOBILE_DATA_COMMUNICATION_WARNING_SEND, then opens the caution dialog if that one has not
 * been turned off.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * モバイルデータ通信の備忘録のOKボタン押下処理
 */
final class MobileDataWarningOkListener implements View.OnClickListener {

    private final CigSelectSendDestinationFragment fragment;
    private final Button button;
    private final AlertDialog dialog;

    MobileDataWarningOkListener(final CigSelectSendDestinationFragment fragment,
                          final Button button,
                          final AlertDialog dialog) {
        this.fragment = fragment;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // 次回以降本ダイアログを表示しない
        CigPreferences.putBoolean(PreferenceKey.KEY_MOBILE_DATA_COMMUNICATION_WARNING_SEND.key, button.isSelected());
        if (!CigPreferences.getBooleanOrDefault(
                PreferenceKey.KEY_SEND_TO_MOBILE_CAUTION_INFO.key, false)) {
            // This covers the case where CigSelectSendDestinationFragment.a(View, Bundle) skipped
            // the caution dialog because the warning was showing. The caution dialog opens before
            // this one is dismissed.
            fragment.showCautionDialog();
        }
        dialog.dismiss();
    }
}
