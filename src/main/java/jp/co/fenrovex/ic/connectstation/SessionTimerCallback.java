/*
 * Third login step: handles the response to the request LoginDoneCallback sends after a result of
 * 1000. A missing or unparseable response, or a result of 2003, clears loginInProgress and ends
 * the login as failed with the original login code. Otherwise it records the import state, checks
 * that the app is still in the foreground and requests the firmware version.
 */
package jp.co.fenrovex.ic.connectstation;

import java.net.URL;
import java.util.Map;

final class SessionTimerCallback implements ResponseCallback {
    final LoginDoneCallback owner;
    /**
     * The login result from LoginDoneCallback, always 1000 here, which every onConnectResult call
     * passes back.
     */
    final Integer resultCode;

    SessionTimerCallback(LoginDoneCallback login, Integer res) {
        this.owner = login;
        this.resultCode = res;
    }

    @Override
    public final void onResponse(String data) {
        // Preset to true, so every failure path leaves the import counted as complete.
        this.owner.session.importComplete = true;
        if (data == null) {
            this.owner.session.loginInProgress = false;
            this.owner.callback.onConnectResult(Boolean.valueOf(false), this.resultCode);
        } else {
            Object result = StationJsonParser.parseAlbumSyncResult(data);
            StringBuilder info1 = new StringBuilder("[Connect] reset session timer done, result ");
            info1.append(result);
            if (result == null) {
                this.owner.session.loginInProgress = false;
                this.owner.callback.onConnectResult(Boolean.valueOf(false), this.resultCode);
            } else {
                Integer res = (Integer) ((Map) result).get("res");
                // res must be present, because unboxing a null throws. A 2003 fails the login
                // here, while KeepAliveCallback reconnects on the same code.
                if (res == 2003) {
                    this.owner.session.loginInProgress = false;
                    this.owner.callback.onConnectResult(Boolean.valueOf(false), this.resultCode);
                } else {
                    // imptStat must be present as a Long: 0 sets importComplete, and any other
                    // value clears it.
                    this.owner.session.importComplete = (Long) ((Map) result).get("imptStat") == 0;
                    // When the app has gone to the background, checkForeground itself logs out and
                    // reports the failure.
                    if (this.owner.session.checkForeground(this.owner.callback, this.resultCode)) {
                        ConnectSession session = this.owner.session;
                        // The firmware version is fetched next, and its result goes to
                        // CmstVersionCheckListener through FirmwareVersionCallback.
                        CmstVersionCheckListener callback = new CmstVersionCheckListener(this);
                        URL url = session.urlBuilder.getVersionUrl();
                        HttpRequestQueue.getInstance().enqueue(url, "GET", new FirmwareVersionCallback(session, callback));
                    }
                }
            }
        }

    }
}
