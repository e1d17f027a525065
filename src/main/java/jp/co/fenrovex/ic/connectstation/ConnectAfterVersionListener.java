package jp.co.fenrovex.ic.connectstation;

final class ConnectAfterVersionListener implements LoadResultCallback {
    final CmstVersionCheckListener parent;

    ConnectAfterVersionListener(CmstVersionCheckListener parent) {
        this.parent = parent;
    }

    /**
     * Last login step. It forwards the firmware fetch result only if checkForeground passes;
     * otherwise loginInProgress stays set and nothing is reported.
     */
    public final void onResult(Boolean result) {
        if (this.parent.parent.loginListener.session.checkForeground(this.parent.parent.loginListener.callback, this.parent.parent.resultCode)) {
            this.parent.parent.loginListener.session.loginInProgress = false;
            this.parent.parent.loginListener.callback.onConnectResult(result, this.parent.parent.resultCode);
        }
    }
}
