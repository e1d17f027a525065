/*
 * Base for Runnables that poll checkCancelled, which makes a thread interrupt a permanent
 * cancelled state and clears that interrupt flag.
 */
package jp.co.fenrovex.ic.connectstation.util;

public abstract class CancellableRunnable implements Runnable {
    public final boolean checkCancelled() {
        cancelled |= Thread.interrupted();
        return cancelled;
    }
    private boolean cancelled;
    public CancellableRunnable() {
        cancelled = false;
    }
}
