package jp.co.fenrovex.ic.connectstation.movie;

import jp.co.fenrovex.ic.connectstation.TransferStatus;

/** Watchdog that interrupts a {@link BaseThread} if it stops showing progress. */
final class FreezeWatchdog extends Thread {
    /** 30 seconds with no thread activity counts as a freeze. */
    private static final long FREEZE_STAGNANT_MILILIS = 30000L;
    private final BaseThread thread;

    FreezeWatchdog(BaseThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        try {
            sleep(1000L);
            // Ends once the worker dies or is interrupted.
            while (thread.isAlive() && !thread.isInterrupted()) {
                if (System.currentTimeMillis() - thread.lastActivity
                        > FREEZE_STAGNANT_MILILIS) {
                    // Frozen may also be set from elsewhere; either way it leads to the freeze
                    // report below.
                    thread.frozen = true;
                }
                if (thread.frozen) {
                    // This interrupt also interrupts this watchdog through stopWatchdog, so break
                    // ends the loop.
                    thread.interrupt();
                    thread.callback.onFinishCallback(
                            TransferStatus.ConvertFreeze);
                    break;
                }
                sleep(1000L);
            }
        } catch (InterruptedException exception) {
        }
    }
}
