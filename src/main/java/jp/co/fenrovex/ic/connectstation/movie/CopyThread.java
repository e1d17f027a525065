/*
 * Runs as its own thread and copies the first audio track of the source, sample by sample and
 * without re-encoding, into a MuxerOutput that is shared with the video side. It first hands over
 * the track format, or null when there is no audio, and then blocks until the muxer has started.
 * After that it writes each sample with adjusted timing and ends with an end-of-stream marker.
 * Each loop pass refreshes the inherited lastActivity for the watchdog. The finally block releases
 * the extractor if one was created, stops the watchdog and reports one TransferStatus to the
 * callback; that status stays null when nothing went wrong.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.fenrovex.ic.connectstation.TransferStatus;

final class CopyThread extends BaseThread {

    CopyThread(String dataSourcePath, MuxerOutput muxerOutput, ConvertCallback callback) {
        super(dataSourcePath, muxerOutput, callback);
    }

    // Copies the audio track of the source unchanged into the muxer.
    @Override
    public final void run() {
        startWatchdog();
        TransferStatus transferStatus = null;
        boolean done = false;
        MediaExtractor extractor = null;

        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(label);

            int audioTrackIndex = MovieTrackUtil.selectAudioTrack(extractor);
            if (audioTrackIndex < 0) {
                // With no audio track, the output is told to start the muxer with video alone, and
                // the run ends with a null status.
                output.setOutputFormat(null);
            } else {
                MediaFormat format = extractor.getTrackFormat(audioTrackIndex);

                // The buffer is sized by the track's KEY_MAX_INPUT_SIZE so that any sample the
                // extractor reports fits. getInteger throws when the format lacks that key, and
                // the run then ends as ConvertErrorSomeFile.
                ByteBuffer inputBuffer = ByteBuffer.allocateDirect(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)).order(ByteOrder.nativeOrder());
                output.setOutputFormat(format);

                // Polls until the muxer has started, so every write below goes straight to the
                // muxer instead of being queued.
                output.waitForStart();

                MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
                done = isInterrupted();
                long lastSampleTimeUs = 0L;

                for (; !done; done = isInterrupted()) {
                    lastActivity = System.currentTimeMillis();

                    int inputTrackIndex = extractor.getSampleTrackIndex();

                    inputBuffer.clear();
                    // Only the audio track is selected on this extractor, so any other index is
                    // the -1 that signals end of stream.
                    if (inputTrackIndex == audioTrackIndex) {
                        int size = extractor.readSampleData(inputBuffer, 0);
                        // Maps the extractor's sync flag, value 1, onto the codec key-frame flag
                        // passed to the muxer.
                        boolean keyframe = (extractor.getSampleFlags() & 1 /** MediaCodec.BUFFER_FLAG_KEY_FRAME */ ) != 0;

                        outputInfo.set(0, size, extractor.getSampleTime(), keyframe ? 1 /** MediaCodec.BUFFER_FLAG_KEY_FRAME */ : 0);

                        if (outputInfo.size != 0) {
                            new StringBuilder("copy size ").append(outputInfo.size);
                            new StringBuilder("copy presentationTimeUs ").append(outputInfo.presentationTimeUs);

                            // keep presentation times increasing
                            if (outputInfo.presentationTimeUs < lastSampleTimeUs) {
                                // For example, a sample stamped 1500 µs that follows one at 2000
                                // µs is written at 2001 µs.
                                outputInfo.presentationTimeUs = 1 + lastSampleTimeUs;
                                new StringBuilder("presentationTimeUs change ").append(outputInfo.presentationTimeUs);
                            }

                            output.writeSample(inputBuffer, outputInfo, false);
                            lastSampleTimeUs = outputInfo.presentationTimeUs;
                        }

                        // Zero-size samples are skipped but still advanced past, so the loop
                        // cannot stall on them.
                        extractor.advance();
                        continue;
                    }

                    // Sends an empty sample flagged end-of-stream at time 0, then leaves the loop
                    // with done still false.
                    outputInfo.set(0, 0, 0L, 4 /** MediaCodec.BUFFER_FLAG_END_OF_STREAM */);
                    output.writeSample(inputBuffer, outputInfo, false);
                    break;
                }
            }

        } catch (InterruptedException ex) {
            transferStatus = TransferStatus.ConvertCanceled;

        } catch (Throwable throwable) {
            transferStatus = TransferStatus.ConvertErrorSomeFile;

        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable ignored) {
                }
            }
            // done is true only when the loop stopped on an interrupt, so a normal end keeps the
            // status null. done overrides an error status, and the inherited frozen flag overrides
            // both.
            if (done) {
                transferStatus = TransferStatus.ConvertCanceled;
            }
            if (frozen) {
                transferStatus = TransferStatus.ConvertFreeze;
            }
            stopWatchdog();
            callback.onFinishCallback(transferStatus);
            new StringBuilder("onFinishCallback(").append(transferStatus).append(")");
        }
    }
}
