/*
 * Runs on the UI thread after ErrorListener posts it, to act on one ErrorCode. NO_ERROR starts a
 * LoadContactsTask for the owner's fragment. Any other code shows that fragment's error dialog
 * with the message it maps from the code, then hides the activity's progress indicator.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ErrorDisplayTask implements Runnable {

    final ErrorListener listener;
    final ErrorCode result;
    final CigSettingActivity networkActivity;

    ErrorDisplayTask(ErrorListener listener, ErrorCode result, CigSettingActivity networkActivity) {
        super();
        this.listener = listener;
        this.result = result;
        this.networkActivity = networkActivity;
    }

    @Override
    public final void run() {

        if(ErrorCode.NO_ERROR == result) {
            new LoadContactsTask(listener.owner.fragment).execute();
        } else {
            // ダイアログを表示
            listener.owner.fragment.showErrorDialog(listener.owner.fragment.getErrorMessage(result));
            networkActivity.hideProgress();
        }
    }
}
