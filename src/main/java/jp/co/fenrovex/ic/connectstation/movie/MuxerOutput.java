/*
 * Collects a video format and, optionally, an audio format, then starts the wrapped MediaMuxer
 * once every needed format is known. It routes samples from the writer threads to the muxer.
 * Samples written before the start are copied into one growing direct buffer, with a SampleInfo
 * for each, and startMuxer flushes them in order. setOutputFormat supplies the audio side, while
 * videoFormat is a package field set directly, so whoever sets it must then call startMuxer. stop
 * ends and releases the muxer once, and after that further writes and start attempts do nothing.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.MediaUtils;

final class MuxerOutput {
    private final MediaMuxer muxer;
    private final List pendingSamples;
    /**
     * Holds the bytes of the queued samples back to back. It is null before the first queued
     * sample and again after the flush.
     */
    private ByteBuffer pendingBuffer;
    private MediaFormat audioFormat;
    MediaFormat videoFormat;
    private int audioTrack;
    private int videoTrack;
    private boolean muxerStarted;
    private boolean stopped;
    private boolean audioEnabled;
    private volatile long writtenBytes; // written total bytes for logging

    MuxerOutput(MediaMuxer muxer) {
        super();
        this.pendingSamples = new ArrayList();
        this.muxerStarted = false;
        this.stopped = false;
        this.audioEnabled = true;
        this.writtenBytes = 0L;
        this.muxer = muxer;
    }

    private int trackIndexFor(boolean videoTrackFlag) {
        int audioTrackIndex = this.audioTrack;
        return videoTrackFlag ? this.videoTrack : audioTrackIndex;
    }

    // Starts the muxer once all needed formats are known and flushes the queued samples.
    synchronized final void startMuxer() {
        if (stopped) {
            return;
        }

        // Returns quietly while video is unknown, or while audio is still enabled but unknown. A
        // later call retries the start.
        if ((videoFormat == null) || (audioFormat == null && audioEnabled)) {
            return;
        }

        // MediaMuxer needs every track added before start, so both addTrack calls come first.
        videoTrack = muxer.addTrack(videoFormat);
        new StringBuilder("Added track ").append(videoTrack).append("/").append(videoFormat.getString("mime"));

        if (audioEnabled) {
            audioTrack = muxer.addTrack(audioFormat);
            new StringBuilder("Added track ").append(audioTrack).append("/").append(audioFormat.getString("mime"));
        }

        muxer.start();
        muxerStarted = true;

        // nothing was queued before the start
        if (pendingBuffer == null) {
            pendingBuffer = ByteBuffer.allocate(0);
        }

        // Turns the filled buffer into a readable one, with position 0 and limit equal to the
        // total queued bytes.
        pendingBuffer.flip();

        new StringBuilder("Output format determined, writing ").append(pendingSamples.size())
               .append(" samples / ").append(pendingBuffer.limit())
               .append(" bytes to muxer.");

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        int offset = 0;

        for (Iterator iter = pendingSamples.iterator(); iter.hasNext();) {
            SampleInfo sampleInfo = (SampleInfo) iter.next();

            // Each queued sample's bytes follow the previous sample's, so offsets accumulate. For
            // example, sizes 100 and 50 give offsets 0 and 100.
            info.set(offset, sampleInfo.size, sampleInfo.presentationTimeUs, sampleInfo.flags);
            muxer.writeSampleData(trackIndexFor(sampleInfo.isVideo), pendingBuffer, info);

            writtenBytes += sampleInfo.size;
            new StringBuilder("write sample data : size = ").append(sampleInfo.size).append("[byte], isVideo = ")
                    .append(sampleInfo.isVideo).append(" with queue");
            new StringBuilder("write sample data SUM ").append(MediaUtils.formatWithCommas(writtenBytes)).append(" [byte] with queue");

            offset += sampleInfo.size;
        }

        // With muxerStarted now true, later writes bypass the queue, so the queue and its buffer
        // can be dropped.
        pendingSamples.clear();
        pendingBuffer = null;
    }

    /**
     * Takes the audio track format. A null format disables audio so the muxer can start with video
     * alone. Either way it tries the start again.
     */
    final void setOutputFormat(MediaFormat format) {
        if (format != null) {
            audioFormat = format;
        } else {
            audioEnabled = false;
        }

        startMuxer();
    }

    synchronized final void writeSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, boolean videoTrackFlag) {
        if (stopped) {
            return;
        }

        if (!muxerStarted) {
            // queue the sample until the muxer is started
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byteBuffer.position(bufferInfo.offset);

            if (pendingBuffer == null) {
                // All samples queued before the start share this buffer, which grows when a
                // sample does not fit.
                pendingBuffer = ByteBuffer.allocateDirect(Math.max(32768, byteBuffer.remaining())).order(ByteOrder.nativeOrder());
            } else if (pendingBuffer.remaining() < byteBuffer.remaining()) {
                // Growth doubles the capacity unless one sample needs more. For example, with
                // capacity 32768, 30000 bytes used and a 10000-byte sample, the new capacity is
                // max(65536, 40000) = 65536.
                ByteBuffer grown = ByteBuffer.allocateDirect(Math.max(pendingBuffer.capacity() * 2,
                        pendingBuffer.position() + byteBuffer.remaining())).order(ByteOrder.nativeOrder());
                // flip followed by put copies the queued bytes to the start of the new buffer.
                // This keeps the offsets the flush relies on and leaves the position just after
                // them.
                pendingBuffer.flip();
                grown.put(pendingBuffer);
                pendingBuffer = grown;
            }

            pendingBuffer.put(byteBuffer);

            // Only metadata is kept here; the bytes themselves were appended to pendingBuffer
            // above.
            pendingSamples.add(new SampleInfo(bufferInfo.size, bufferInfo, videoTrackFlag));
            new StringBuilder("Queueing sample data ").append(MediaUtils.formatWithCommas(bufferInfo.size))
                    .append(" [byte], isVideo = ").append(videoTrackFlag);

        } else {
            // Writes from the two writer threads also serialize on the muxer.
            synchronized (muxer) {
                muxer.writeSampleData(this.trackIndexFor(videoTrackFlag), byteBuffer, bufferInfo);
            }

            writtenBytes += bufferInfo.size;
            new StringBuilder("write sample data : size = ").append(bufferInfo.size).append("[byte], isVideo = ")
                    .append(videoTrackFlag);
            new StringBuilder("write sample data SUM ").append(MediaUtils.formatWithCommas(writtenBytes))
                    .append(" [byte], size = ").append(bufferInfo.size).append(", isVideo = ").append(videoTrackFlag);
        }
    }

    /**
     * Stops and then releases the muxer, swallowing failures from each step, including stop on a
     * muxer that never started. The flag makes repeated calls harmless.
     */
    final void stop() {
        if (!stopped) {
            stopped = true;

            try {
                muxer.stop();
            } catch (Throwable throwable) {
            }

            try {
                muxer.release();
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Polls every 100 ms until the muxer has started or output has been stopped. An interrupt
     * during the sleep is rethrown, which CopyThread maps to ConvertCanceled.
     */
    final void waitForStart() throws InterruptedException {
        if (stopped) {
            return;
        }

        try {
            do {
                if (muxerStarted || stopped) {
                    break;
                }

                Thread.sleep(100L);

            } while (true);

        } catch (InterruptedException ex) {
            throw ex;
        }
    }
}
