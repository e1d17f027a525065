/*
 * Toggle handler for the "don't show again" button in the mobile-data warning dialog, built the
 * same way as CautionCheckboxListener. The toggled selected state is what
 * MobileDataWarningOkListener saves.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;
import android.widget.Button;

import jp.co.fenrovex.ic.connectstation.R;

/**
 * モバイルデータ通信の備忘録のチェックボックス押下処理
 */
final class MobileDataWarningCheckboxListener implements View.OnClickListener {

    private final CigSelectSendDestinationFragment fragment;
    private final Button button;

    MobileDataWarningCheckboxListener(final CigSelectSendDestinationFragment fragment,
                                final Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(final View v) {
        // 次回以降表示しないの状態切替
        button.setSelected(!button.isSelected());
        // The drawable is picked after the toggle. For example, an unselected button becomes
        // selected and shows img_btn_checkbox_on.
        button.setBackgroundResource(button.isSelected() ?
                R.drawable.img_btn_checkbox_on : R.drawable.img_btn_checkbox_off);
    }
}
