/*
 * Discards a Boolean result, for calls such as the background logout in checkForeground whose
 * outcome is not needed.
 */
package jp.co.fenrovex.ic.connectstation;

final class IgnoreBooleanCallback implements BooleanCallback {
    final ConnectSession session;

    IgnoreBooleanCallback(ConnectSession session) {
        this.session = session;
    }

    @Override
    public final void onResult(Boolean value) {
    }
}
