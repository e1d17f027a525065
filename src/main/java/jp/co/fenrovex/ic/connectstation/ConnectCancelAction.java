/*
 * Resets the fragment's alertShowing flag once the connection error dialog is dismissed, so x()
 * can restart searching.
 */
package jp.co.fenrovex.ic.connectstation;

final class ConnectCancelAction implements VoidCallback {
    final ConnectResultCallback parent;

    ConnectCancelAction(ConnectResultCallback outer) {
        super();
        this.parent = outer;
    }

    @Override
    public final void onDismissed() {
        this.parent.fragment.alertShowing = false;
    }
}
