/*
 * Records the audio worker's finish status in the per-file status list it shares with
 * VideoCallback, which MovieConverter.convertFile polls until both workers have reported, and
 * interrupts the video worker when audio ends with an error.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.util.Log;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.TransferStatus;

final class AudioCallback implements ConvertCallback {
    final ArrayList results;
    final MovieConverter owner;

    AudioCallback(final MovieConverter owner, final ArrayList list) {
        super();
        this.owner = owner;
        results = list;
    }

    @Override
    public final void onProgressUpdate(final float aProgress) {
        if (MovieConverter.DEBUG) Log.d(MovieConverter.TAG, "audioHandler.onProgressUpdate(" + aProgress + ")");
    }

    @Override
    public final void onFinishCallback(final TransferStatus errorCode) {
        if (MovieConverter.DEBUG) Log.d(MovieConverter.TAG, "audioHandler.onFinishCallback(" + errorCode + ")");
        // ErrorCodeは処理終了レベルでAdd
        synchronized (results) {
            // Every finish adds exactly one entry, null included, because convertFile waits until
            // the list holds two entries; the lock is shared with VideoCallback, which adds to the
            // same list.
            results.add(errorCode);
        }

        // A null status means the audio copy succeeded, so the video worker is left running.
        if (errorCode != null) {
            // エラーで終了したらビデオ側も止める
            final BaseThread video = owner.videoWorker;
            // The field is read once into a local so a concurrent clear by MovieConverter cannot
            // null it between the checks.
            if (video != null
                    && video.isAlive() && !video.isInterrupted()) {
                video.interrupt();
            }
        }
    }
}
