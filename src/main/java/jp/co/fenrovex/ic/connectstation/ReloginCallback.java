/*
 * Runs after the logout that KeepAliveCallback starts on result 2003. If the logout succeeded, it
 * connects again and discards the login result through IgnoreIntegerCallback.
 */
package jp.co.fenrovex.ic.connectstation;

final class ReloginCallback implements BooleanCallback {
    final KeepAliveCallback owner;

    ReloginCallback(KeepAliveCallback task) {
        this.owner = task;
    }

    @Override
    public final void onResult(Boolean success) {
        if (success) {
            this.owner.task.session.connect(new IgnoreIntegerCallback(this));
        }

    }
}
