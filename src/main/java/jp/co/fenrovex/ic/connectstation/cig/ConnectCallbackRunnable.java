/*
 * Last UI step of the connect chain: shows the nickname dialog on the login fragment and hides the
 * progress indicator that the earlier steps left showing.
 */
package jp.co.fenrovex.ic.connectstation.cig;

final class ConnectCallbackRunnable implements Runnable {
    ConnectCallbackRunnable(ConnectCallback connectCallback, CigLoginActivity activity) {
        this.callback = connectCallback;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // ニックネーム設定ダイアログ表示
        this.callback.task.host.showNicknameDialog();
        this.activity.hideProgress();
    }

    final ConnectCallback callback;
    final CigLoginActivity activity;
}
