/*
 * Last login step after the firmware fetch: if checkForeground passes for the owner's callback and
 * result code, it clears loginInProgress and passes the fetch result on as the connect outcome.
 */
package jp.co.fenrovex.ic.connectstation;

final class ConnectAfterVersionListener implements LoadResultCallback {
    final CmstVersionCheckListener parent;

    ConnectAfterVersionListener(CmstVersionCheckListener parent) {
        this.parent = parent;
    }

    public final void onResult(Boolean result) {
        if (this.parent.parent.owner.session.checkForeground(this.parent.parent.owner.callback, this.parent.parent.resultCode)) {
            this.parent.parent.owner.session.loginInProgress = false;
            this.parent.parent.owner.callback.onConnectResult(result, this.parent.parent.resultCode);
        }
    }
}
