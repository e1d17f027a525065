/*
 * Login chain step that runs after the CMST version check and either continues to the firmware
 * fetch or ends the login.
 */
package jp.co.fenrovex.ic.connectstation;

final class CmstVersionCheckListener implements VersionCallback {
    final SessionTimerCallback parent;

    CmstVersionCheckListener(SessionTimerCallback parent) {
        this.parent = parent;
    }

    public final void onVersionChecked(Boolean result) {
        new StringBuilder("[Connect] get CMST version done, result ").append(result);
        // On true, the firmware fetch starts only if checkForeground passes. On false,
        // loginInProgress is cleared and the owner's callback gets failure with the stored
        // resultCode.
        if (result.booleanValue()) {
            if (this.parent.owner.session.checkForeground(this.parent.owner.callback, this.parent.resultCode)) {
                this.parent.owner.session.fetchFirmwareVersion(new ConnectAfterVersionListener(this));
                return;
            }
            return;
        }
        this.parent.owner.session.loginInProgress = false;
        this.parent.owner.callback.onConnectResult(false, this.parent.resultCode);
    }
}
