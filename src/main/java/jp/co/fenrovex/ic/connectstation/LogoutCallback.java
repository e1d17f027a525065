/*
 * Handles the response started by ConnectSession.logout and reports true or false to the
 * BooleanCallback. Both failure cases restart the keep-alive that logout stopped, so the session
 * stays alive; success clears the session id.
 */
package jp.co.fenrovex.ic.connectstation;

final class LogoutCallback implements ResponseCallback {
    final ConnectSession session;
    final BooleanCallback callback;

    LogoutCallback(ConnectSession owner, BooleanCallback callBack) {
        this.session = owner;
        this.callback = callBack;
    }

    @Override
    public final void onResponse(String host) {
        // On failure, false is reported and the keep-alive stopped by logout is restarted.
        if (host == null) {
            if (this.callback != null) {
                this.callback.onResult(Boolean.valueOf(false));
            }

            this.session.startKeepAlive();
        } else {
            Object data = StationJsonParser.parseSessionId(host);
            if (data == null) {
                if (this.callback != null) {
                    this.callback.onResult(Boolean.valueOf(false));
                }

                this.session.startKeepAlive();
            } else if (this.callback != null) {
                ConnectSession owner = this.session;
                owner.sessionId = null;
                owner.urlBuilder.sessionId = null;
                this.callback.onResult(Boolean.valueOf(true));
            }
        }

    }
}
