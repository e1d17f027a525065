/*
 * Handles a load result for a session: true starts refreshAlbums, while false clears loadingAlbums
 * and calls onLoadDone on the observer held in the session's listener, if that reference returns
 * one.
 */
package jp.co.fenrovex.ic.connectstation;

final class ConnectFailureListener implements LoadResultCallback {
    final ConnectSession device;

    ConnectFailureListener(ConnectSession device) {
        this.device = device;
    }

    public final void onResult(Boolean result) {
        if (result.booleanValue()) {
            this.device.refreshAlbums();
            return;
        }
        this.device.loadingAlbums = false;
        if (this.device.listener.get() != null) {
            AlbumSetObserver observer = (AlbumSetObserver) this.device.listener.get();
            Boolean.valueOf(false);
            observer.onLoadDone();
        }
    }
}
