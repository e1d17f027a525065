package jp.co.fenrovex.ic.connectstation.movie;

/** Base Thread exposing progress throttling and a freeze watchdog. */
abstract class BaseThread extends Thread {
    protected final String label;
    protected final MuxerOutput output;
    protected final ConvertCallback callback;

    /** Last time forward progress was recorded (ms since epoch). */
    volatile long lastActivity = System.currentTimeMillis();
    /** When set, the watchdog interrupts this thread and reports
     *  {@link jp.co.fenrovex.ic.connectstation.TransferStatus#ConvertFreeze}. */
    boolean frozen = false;
    private FreezeWatchdog watchdog;

    protected BaseThread(String label, MuxerOutput output, ConvertCallback callback) {
        this.label = label;
        this.output = output;
        this.callback = callback;
    }

    /** Only notifies when progress grew by more than 1%. */
    protected final float updateProgress(long current, float lastProgress, long total) {
        // Skips the division when the total is unknown or zero.
        if (total <= 0) {
            return lastProgress;
        }
        float progress = (float) current / (float) total;
        if (progress - lastProgress > 0.01f) {
            callback.onProgressUpdate(progress);
            return progress;
        }
        return lastProgress;
    }

    /** Stop the freeze watchdog if it's running. Idempotent. */
    protected final void stopWatchdog() {
        FreezeWatchdog current = watchdog;
        if (current != null) {
            // Interrupting wakes the watchdog from sleep, and it then exits quietly.
            current.interrupt();
            watchdog = null;
        }
    }

    /** Resets the activity timer and starts a new watchdog, replacing any running one. */
    protected final void startWatchdog() {
        // Reset before starting, so the new watchdog does not see a stale time and flag a freeze
        // at once.
        lastActivity = System.currentTimeMillis();
        stopWatchdog();
        watchdog = new FreezeWatchdog(this);
        watchdog.start();
    }

    @Override
    public void interrupt() {
        // Stops the watchdog first so it does not outlive the worker.
        stopWatchdog();
        super.interrupt();
    }
}
