package jp.co.fenrovex.ic.connectstation;

/**
 * The result is ignored. The list is cleared and the view refreshed whatever logout reports.
 */
final class ConnectDoneCallback implements BooleanCallback {
    final ConnectResultCallback parent;

    ConnectDoneCallback(ConnectResultCallback outer) {
        super();
        this.parent = outer;
    }

    @Override
    public final void onResult(Boolean done) {
        DeviceManager.getInstance().devices.clear();
        this.parent.fragment.updateSearchingState();
    }
}
