/*
 * Runnable base whose isCancelled() turns true on the first interrupt it sees and then stays true,
 * because Thread.interrupted() clears the flag it reads.
 */
package jp.co.fenrovex.ic.connectstation.tiles.render;

public abstract class CancellableTask implements Runnable {

    private boolean cancelled = false;

    public final boolean isCancelled() {
        cancelled |= Thread.interrupted();
        return cancelled;
    }
}
