/*
 * Handles taps on CIG top menu rows by position, in the addItem order set in CigTopFragment.
 * Receive, send and settings each start their own activity, and about calls goToLogin. Nothing
 * happens unless the fragment's j() is a CigTopActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

final class CigTopMenuItemClickListener implements AdapterView.OnItemClickListener {
    final CigTopFragment fragment;

    CigTopMenuItemClickListener(CigTopFragment topFragment) {
        this.fragment = topFragment;
    }

    @Override
    public final void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {

        if (this.fragment.j() instanceof CigTopActivity) {
            CigTopActivity parentActivity = (CigTopActivity) this.fragment.j();
            switch (arg2) {
            /* 投稿受信 */
            case 0:
                parentActivity.startActivity(new Intent(parentActivity, CigReceiveActivity.class));
                break;

            /* 送信 */
            case 1:
                // Copies the confirmed requests from ShareManager only to count them; the send
                // screen opens when at least one confirmed partner exists.
                ArrayList<ShareInfo> destinations = new ArrayList<ShareInfo>(
                            ShareManager.getInstance().shareInfoList.getConfirmedRequests());

                if (destinations.size() > 0) {
                    // 共有先あり
                    parentActivity.startActivity(new Intent(parentActivity, CigSendActivity.class));
                } else {
                    // 共有先なし
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

                    // With no confirmed partner, a dialog shows
                    // ms_NotSettingImageSharingDestination. If k() is null, no dialog is built, so
                    // the tap has no visible effect.
                    Resources res = this.fragment.k();
                    if (res != null) {
                        builder.setMessage(res.getString(R.string.ms_NotSettingImageSharingDestination));
                        // OKボタン
                        builder.setPositiveButton(this.fragment.a(R.string.gl_OK),
                                                new MessageDialogListener(this));
                        builder.show();
                    }
                }
                break;

            /* 設定 */
            case 2:
                parentActivity.startActivity(new Intent(parentActivity, CigSettingActivity.class));
                break;
            /* CIG共有サービスについて */
            case 3:
                // The about row goes through goToLogin on the activity instead of starting an
                // activity here.
                parentActivity.goToLogin();
                break;
            default:
                break;
            }
        }
    }
}
