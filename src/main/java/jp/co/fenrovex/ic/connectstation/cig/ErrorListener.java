/*
 * ErrorCallback bound to a ReloadContactsTask. It moves each result onto the UI thread as an
 * ErrorDisplayTask, but only when the owner fragment's j() is a CigSettingActivity; otherwise the
 * result is dropped.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ErrorListener implements ErrorCallback {

    final ReloadContactsTask owner;

    ErrorListener(ReloadContactsTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onError(ErrorCode result) {
        // 結果をUIスレッドで処理する

        if(owner.fragment.j() instanceof CigSettingActivity) {
            final CigSettingActivity networkActivity = (CigSettingActivity)owner.fragment.j();
            networkActivity.runOnUiThread(new ErrorDisplayTask(this, result, networkActivity));
        }
    }
}
