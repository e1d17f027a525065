/*
 * Static registry of named thread pools. submit looks up or creates a ThreadPoolEntry for the
 * name, builds its executor on first use or after shutdown, and queues the task. shutdownPool
 * interrupts a pool, waits for it and forgets the name. A pool's size is read from poolSizes only
 * when its entry is first created.
 */
package jp.co.fenrovex.ic.connectstation.tiles.render;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TaskExecutor {
    public static HashMap<String, ThreadPoolEntry> executors = null;
    public static HashMap poolSizes = null;
    public static TaskCallback defaultCallback;


    public static void ensureInitialized() {
        if (executors == null) {
            executors = new HashMap();
        }

        if (poolSizes == null) {
            poolSizes = new HashMap();
        }

    }


    /**
     * Waits up to 30000 ms; if the waiting thread is interrupted, it returns without rethrowing.
     */
    public static void awaitShutdown(ThreadPoolEntry poolEntry) {
        try {
            if ((poolEntry.executor != null)) {
                poolEntry.executor.awaitTermination(30000L, ThreadPoolEntry.timeUnit);
            }
        } catch (InterruptedException e) {
            ;
        }
    }

    public static Future submit(String poolName, CancellableTask task) {
        Future submitted = null;
        if ((executors == null) || (poolSizes == null)) {
            ensureInitialized();
        }

        ThreadPoolEntry poolEntry = (ThreadPoolEntry) executors.get(poolName);
        int maxThreads;
        // A new entry takes its size from poolSizes and defaults to 1, so a name mapped to 4 gets
        // four threads while an unknown name runs its tasks one at a time.
        if ((poolEntry == null)) {
            Integer threadCount = (Integer) poolSizes.get(poolName);
            if ((threadCount != null)) {
                maxThreads = threadCount;
            } else {
                maxThreads = 1;
            }

            poolEntry = new ThreadPoolEntry(maxThreads);
            executors.put(poolName, poolEntry);
        }

        // A size of 0 or less means an unbounded cached pool; a shut-down executor is replaced
        // with a fresh one of the same kind.
        if ((poolEntry.executor == null) || (poolEntry.executor.isShutdown())) {
            if ((poolEntry.maxThreads) <= 0) {
                poolEntry.executor = Executors.newCachedThreadPool();
            } else if ((poolEntry.maxThreads == 1)) {
                poolEntry.executor = Executors.newSingleThreadExecutor();
            } else {
                poolEntry.executor = Executors.newFixedThreadPool(poolEntry.maxThreads);
            }
        }

        if ((poolEntry.executor != null)) {
            submitted = poolEntry.executor.submit(task);
        }

        return submitted;
    }

    /**
     * Has no effect until ensureInitialized() or submit() has created the map, and it only affects
     * pools whose entry does not exist yet, because maxThreads is final.
     */
    public static void setSingleThread(String poolName) {
        if ((poolSizes != null)) {
            poolSizes.put(poolName, 1);
        }

    }

    public static void shutdownPool(String poolName) {
        if (executors != null) {
            ThreadPoolEntry poolEntry = (ThreadPoolEntry) executors.get(poolName);
            if (poolEntry != null) {
                // shutdownNow interrupts running tasks, and CancellableTask.isCancelled() picks
                // that up.
                poolEntry.stop();
                awaitShutdown(poolEntry);
                if (executors != null) {
                    executors.remove(poolName);
                }

                if (poolSizes != null) {
                    poolSizes.remove(poolName);
                }
            }
        }
    }
}
