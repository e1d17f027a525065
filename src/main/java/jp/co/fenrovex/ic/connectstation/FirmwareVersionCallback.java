/*
 * Takes the version response during login and stores it in session.firmwareVersion, which
 * isNewerVersion reads. An empty or unparseable response falls back to "1.0". In both cases the
 * optional VersionCallback is told true, so the login goes on either way.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

final class FirmwareVersionCallback implements ResponseCallback {
    final ConnectSession session;
    final VersionCallback callback;

    FirmwareVersionCallback(ConnectSession owner, VersionCallback callBack) {
        this.session = owner;
        this.callback = callBack;
    }

    @Override
    public final void onResponse(String data) {
        Object output = null;
        if (data != null) {
            output = StationJsonParser.parseFirmwareVersion(data);
        }

        if (output == null) {
            this.session.firmwareVersion = "1.0";
            if (this.callback != null) {
                this.callback.onVersionChecked(true);
            }
        } else {
            this.session.firmwareVersion = (String) ((Map) output).get("fwver");
            if (this.callback != null) {
                this.callback.onVersionChecked(true);
            }
        }

    }
}
