/*
 * Stops a MuxerOutput on its own thread so convertFile does not wait when a worker reported
 * ConvertFreeze.
 */
package jp.co.fenrovex.ic.connectstation.movie;

final class MuxerReleaser implements Runnable {
    final MuxerOutput muxer;
    final MovieConverter owner;

    MuxerReleaser(final MovieConverter owner, final MuxerOutput muxer) {
        super();
        this.owner = owner;
        this.muxer = muxer;
    }

    @Override
    public final void run() {
        muxer.stop();
    }
}
