/*
 * Wakes threads that wait for a new SurfaceTexture frame by setting a shared one-element flag and
 * notifying on it.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.graphics.SurfaceTexture;

final class FrameWaiter implements SurfaceTexture.OnFrameAvailableListener {
    final VideoWorker worker;
    /**
     * This array is both the flag and the lock. This class only ever sets it to true, so the
     * waiting side must reset it.
     */
    final boolean[] mFrameAvailable;

    FrameWaiter(VideoWorker worker, boolean[] frameAvailable) {
        super();
        this.worker = worker;
        mFrameAvailable = frameAvailable;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mFrameAvailable) {
            mFrameAvailable[0] = true;
            mFrameAvailable.notifyAll();
        }
    }
}
