/*
 * Records the video worker's finish status in the list it shares with AudioCallback, and
 * interrupts the audio worker on error. When reportProgress is set, it forwards progress to
 * MovieConverter's listener.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.util.Log;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.TransferStatus;

final class VideoCallback implements ConvertCallback {
    final ArrayList results;
    final boolean reportProgress;
    final MovieConverter owner;

    VideoCallback(final MovieConverter owner, final ArrayList list, final boolean reportProgress) {
        super();
        this.owner = owner;
        results = list;
        this.reportProgress = reportProgress;
    }

    @Override
    public final void onProgressUpdate(final float aProgress) {
        if (MovieConverter.DEBUG) Log.d(MovieConverter.TAG, "videoHandler.onProgressUpdate(" + aProgress + ")");
        // MovieConverter sets this only when exactly one file is converted, so a multi-file run
        // gets no per-file progress.
        if (reportProgress) {
            owner.listener.onProgress(aProgress);
        }
    }

    @Override
    public final void onFinishCallback(final TransferStatus errorCode) {
        if (MovieConverter.DEBUG) Log.d(MovieConverter.TAG, "videoHandler.onFinishCallback(" + errorCode + ")");

        // ErrorCodeは処理終了レベルでAdd
        synchronized (results) {
            // Exactly one entry per finish, null included, because convertFile waits until the
            // shared list holds two entries; the lock is shared with AudioCallback.
            results.add(errorCode);
        }

        // A null status means video succeeded, so audio keeps running; otherwise the audio worker
        // is interrupted unless it has already ended or was already interrupted.
        if (errorCode != null) {
            // エラーで終了したらオーディオ側も止める
            final BaseThread audio = owner.audioWorker;
            if (audio != null
                    && audio.isAlive() && !audio.isInterrupted()) {
                audio.interrupt();
            }
        }
    }
}
