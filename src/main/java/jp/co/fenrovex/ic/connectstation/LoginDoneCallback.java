/*
 * Second login step: receives the result code from LoginCallback, clears the cached albums and
 * reports failure for any code other than 1000. On 1000, if the app is still in the foreground, it
 * requests the address the keep-alive uses. It then hands the original code to
 * SessionTimerCallback, which continues the login.
 */
package jp.co.fenrovex.ic.connectstation;

import java.net.URL;

final class LoginDoneCallback implements IntegerCallback {
    final ConnectSession session;
    final SessionLoginCallback callback;

    LoginDoneCallback(ConnectSession session, SessionLoginCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onResult(Integer res) {

        StringBuilder info = new StringBuilder("[Connect] login done, res ");
        info.append(res);
        // Every login clears the albums and marks the total unknown, whatever the result.
        this.session.resetAlbums();
        if (res == null || res != 1000) {
            if (this.callback != null) {
                this.session.loginInProgress = false;
                this.callback.onConnectResult(Boolean.valueOf(false), res);
            }
        } else if (this.session.checkForeground(this.callback, res)) {
            URL url = this.session.urlBuilder.getRstsestmrUrl();
            HttpRequestQueue queue = HttpRequestQueue.getInstance();
            SessionTimerCallback cbs = new SessionTimerCallback(this, res);
            queue.enqueue(url, "GET", cbs);
        }

    }
}
