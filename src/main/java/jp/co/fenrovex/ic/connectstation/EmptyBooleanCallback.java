/*
 * No-op result callback; TransferCallbacks passes it to logout when the result is not needed.
 */
package jp.co.fenrovex.ic.connectstation;

final class EmptyBooleanCallback implements BooleanCallback {
    final TransferCallbacks parent;

    EmptyBooleanCallback(final TransferCallbacks parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(final Boolean b) {
    }
}
