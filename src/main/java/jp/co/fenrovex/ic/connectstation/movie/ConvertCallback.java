package jp.co.fenrovex.ic.connectstation.movie;

import jp.co.fenrovex.ic.connectstation.TransferStatus;

/** Callback for conversion completion and progress updates. */
interface ConvertCallback {
    void onProgressUpdate(float progress);
    /**
     * May run on the watchdog thread with ConvertFreeze.
     */
    void onFinishCallback(TransferStatus status);
}
