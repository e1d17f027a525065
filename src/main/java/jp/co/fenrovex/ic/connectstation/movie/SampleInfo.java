/*
 * Records the size, presentation time, flags and track kind of one sample. Its bytes sit in
 * MuxerOutput's pending buffer, in queue order.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.media.MediaCodec;

/**
 * A sample queued before the muxer has started.
 */
final class SampleInfo {

    final int size;
    final long presentationTimeUs;
    final int flags;
    final boolean isVideo;

    SampleInfo(int size, MediaCodec.BufferInfo bufferInfo, boolean isVideo) {
        this.size = size;
        this.presentationTimeUs = bufferInfo.presentationTimeUs;
        this.flags = bufferInfo.flags;
        this.isVideo = isVideo;
    }

}
