/*
 * Pairs a pool's fixed thread count with its executor, which TaskExecutor creates and replaces.
 * stop() interrupts running work without waiting for it.
 */
package jp.co.fenrovex.ic.connectstation.tiles.render;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolEntry {
    static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    ExecutorService executor = null;
    final int maxThreads;

    ThreadPoolEntry(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    public final void stop() {
        if ((this.executor != null) && (!this.executor.isShutdown())) {
            this.executor.shutdownNow();
        }

    }
}
