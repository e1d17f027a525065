/*
 * Discards the Integer login result of the reconnect that ReloginCallback starts, since nothing
 * waits on it.
 */
package jp.co.fenrovex.ic.connectstation;

final class IgnoreIntegerCallback implements IntegerCallback {
    final ReloginCallback owner;

    IgnoreIntegerCallback(ReloginCallback callback) {
        this.owner = callback;
    }

    @Override
    public final void onResult(Integer value) {
    }
}
