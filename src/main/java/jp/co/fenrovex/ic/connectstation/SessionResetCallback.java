package jp.co.fenrovex.ic.connectstation;

/**
 * Login result for refreshAlbums when the album count is unknown. The login chain ends with the
 * album count fetch, so its result is handled like that fetch's: true refreshes the albums, false
 * ends the load with a failure.
 */
final class SessionResetCallback implements SessionLoginCallback {
    final ConnectSession session;

    SessionResetCallback(ConnectSession session) {
        this.session = session;
    }

    @Override
    public final void onConnectResult(Boolean result, Integer res) {
        new ConnectFailureListener(this.session).onResult(result);
    }
}
