/*
 * Confirm handler for a dialog on AccountSettingFragment. When j() returns a CigSettingActivity,
 * it starts ClearCigDataTask for that fragment to clear the saved account data and shows the
 * progress indicator.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * 設定タブ処理
 */
final class SettingConfirmClickListener implements DialogInterface.OnClickListener {

    private final AccountSettingFragment fragment;

    SettingConfirmClickListener(final AccountSettingFragment fragmentIn) {
        this.fragment = fragmentIn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.j() instanceof CigSettingActivity) {
            final CigSettingActivity activity = (CigSettingActivity) fragment.j();
            // 保存されたアカウント情報をクリアする
            ClearCigDataTask task = new ClearCigDataTask(fragment);
            // When j() returns another type, neither the task nor the progress indicator starts.
            task.execute();
            // インジケータを出す
            activity.showProgress();
        }
    }
}
