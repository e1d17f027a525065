/*
 * Handles the login response started by ConnectSession.connect and passes the server's result code
 * on to the IntegerCallback, or null when the response is missing or unparseable. A parsed
 * response stores the session id in the session and in its URL builder, marks the session as the
 * connected device and starts the keep-alive.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

final class LoginCallback implements ResponseCallback {
    final ConnectSession session;
    final IntegerCallback callback;

    LoginCallback(ConnectSession owner, IntegerCallback callBack) {
        this.session = owner;
        this.callback = callBack;
    }

    @Override
    public final void onResponse(String host) {
        // Cleared first on every response, so connect can run again, including from inside the
        // callback.
        this.session.loginPending = false;
        if (host == null) {
            if (this.callback != null) {
                this.callback.onResult(null);
            }
        } else {
            Object data = StationJsonParser.parseSessionId(host);
            if (data == null) {
                if (this.callback != null) {
                    this.callback.onResult(null);
                }
            } else {
                this.session.sessionId = (String) ((Map) data).get("sessId");
                // Copied into the URL builder so that later request URLs carry the session.
                this.session.urlBuilder.sessionId = this.session.sessionId;
                DeviceManager.getInstance().connectedDevice = this.session;
                if (this.session.sessionId != null) {
                    this.session.startKeepAlive();
                }

                if (this.callback != null) {
                    // The "res" code is null when absent, and LoginDoneCallback treats anything
                    // but 1000 as failure.
                    this.callback.onResult((Integer) ((Map) data).get("res"));
                }
            }
        }

    }
}
