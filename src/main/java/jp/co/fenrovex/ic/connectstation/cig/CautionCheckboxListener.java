/*
 * Toggle handler for the "don't show again" button in the caution dialog built by
 * CigSelectSendDestinationFragment.showCautionDialog. It shares that Button with
 * CautionOkClickListener, and the button's selected state is the value that listener stores.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;
import android.widget.Button;

import jp.co.fenrovex.ic.connectstation.R;

/**
 * スマートフォンへの送信に関する諸注意のチェックボックス押下処理
 */
final class CautionCheckboxListener implements View.OnClickListener {

    private final CigSelectSendDestinationFragment fragment;
    private final Button button;

    CautionCheckboxListener(final CigSelectSendDestinationFragment fragment,
                            final Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(final View v) {
        // 次回以降表示しないの状態切替
        button.setSelected(!button.isSelected());
        // The drawable is chosen after the toggle. For example, a selected button becomes
        // unselected and shows img_btn_checkbox_off, so the image matches the value that OK will
        // save.
        button.setBackgroundResource(button.isSelected() ?
                R.drawable.img_btn_checkbox_on : R.drawable.img_btn_checkbox_off);
    }
}
