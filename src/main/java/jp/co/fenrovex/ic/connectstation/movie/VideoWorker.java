/*
 * Re-encodes a movie's AVC track with its rotation drawn into the pixels, all on this one thread.
 * run reads the track's format and picks the output size, frame rate and bit rate. It then builds
 * the encoder, the EGL surface over the encoder's input surface, the GL program and external
 * texture, and a decoder that renders onto a SurfaceTexture over that texture; this order matters
 * because each piece needs the one before it. transcode then pumps extractor, decoder and encoder
 * in a single loop, and drawImage draws each frame rotated. A step counter maps failures to
 * TransferStatus values, and the finally block releases everything and reports once.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.fenrovex.ic.connectstation.TransferStatus;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;

/**
 * Re-encodes the AVC track of the source so that its rotation is drawn into the pixels: each frame
 * is decoded onto a SurfaceTexture, drawn rotated into the encoder's input surface and the encoded
 * samples go to the shared MuxerOutput. Reports its status once through the callback; after a
 * freeze the watchdog has reported ConvertFreeze as well, as for CopyThread.
 */
final class VideoWorker extends BaseThread {

    private static final String MIME_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Wait passed to the dequeue calls, in microseconds: 10,000 us is 10 ms, so an idle codec
     * holds up one pass of the loop by at most that much per call.
     */
    private static final long TIMEOUT_US = 10000L;
    /**
     * Attribute key of the EGL_ANDROID_recordable extension, which EGL14 has no constant for; it
     * asks setUpEgl for a config whose surfaces can feed a MediaCodec input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Positions go through uMVPMatrix, which carries the rotation, and texture coordinates through
     * uSTMatrix, the SurfaceTexture's own transform for the latched frame.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * The decoder's frames live in an external OES texture, so the sampler must be
     * samplerExternalOES and the extension directive is required.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    // X, Y, Z, U, V of a full-screen triangle strip
    private static final float[] QUAD = {
            -1.0f, -1.0f, 0f, 0f, 0f,
            1.0f, -1.0f, 0f, 1f, 0f,
            -1.0f, 1.0f, 0f, 0f, 1f,
            1.0f, 1.0f, 0f, 1f, 1f,
    };

    /** Set by FrameWaiter when the decoder has drawn a frame onto the SurfaceTexture. */
    private final boolean[] frameAvailable = new boolean[1];

    /**
     * The EGL handles start as the NO_ values so releaseEgl can tell what setUpEgl managed to
     * create; releaseEgl sets them back to these values afterwards.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * GL names created by setUpGl; 0 means none was made, and releaseEgl checks for that before
     * deleting.
     */
    private int program;
    private int textureId;
    /**
     * Size of the encoded frames and of the GL viewport: the source size, with width and height
     * swapped for a quarter-turn rotation.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * Source rotation in degrees, normalised by readRotation to the range 0 to 359.
     */
    private int rotation;
    /**
     * Both matrices are reused on every frame, so drawImage allocates nothing per frame.
     */
    private final float[] mvpMatrix = new float[16];
    private final float[] stMatrix = new float[16];
    /**
     * Interleaved X, Y, Z, U, V floats of QUAD in direct memory, filled by setUpGl and read by
     * drawImage.
     */
    private FloatBuffer quadBuffer;

    /**
     * The arguments go to BaseThread; run later reads them back as label, output and callback.
     */
    VideoWorker(String dataSourcePath, MuxerOutput muxerOutput, ConvertCallback callback) {
        super(dataSourcePath, muxerOutput, callback);
    }

    @Override
    public final void run() {
        // Started before any setup, so a hang while building codecs or while transcoding can be
        // reported as ConvertFreeze.
        startWatchdog();
        // Stays null when the conversion completes, and that null is what the callback receives.
        TransferStatus transferStatus = null;
        boolean cancelled = false;
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        Surface encoderSurface = null;
        SurfaceTexture surfaceTexture = null;
        Surface decoderSurface = null;
        // Shows how far setup got: 0 extractor and format, 1 codec creation, 2 configuration and
        // EGL/GL, 3 transcoding. The catch blocks choose the status from it.
        int step = 0;

        try {
            extractor = new MediaExtractor();
            // label holds the data source path given to the constructor.
            extractor.setDataSource(label);
            int trackIndex = MovieTrackUtil.selectAvcTrack(extractor);
            // A missing AVC track throws at step 0, so it is reported as ConvertErrorSomeFile.
            if (trackIndex < 0) {
                throw new IOException("no AVC track");
            }
            MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // A duration of 0 means unknown, and updateProgress receives it as it is.
            long durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0L;
            rotation = readRotation(inputFormat);
            // the decoder draws unrotated frames; the rotation is applied when drawing
            if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                // The local rotation field already holds the angle, so clearing the key leaves
                // drawImage as the only place the rotation is applied.
                inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
            }
            // Example: 1920×1080 at 90 or 270 degrees gives a 1080×1920 output; at 0 or 180 it
            // stays 1920×1080.
            if (rotation % 180 != 0) {
                outputWidth = height;
                outputHeight = width;
            } else {
                outputWidth = width;
                outputHeight = height;
            }

            MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_AVC, outputWidth, outputHeight);
            // A camcorder profile for the output size wins over the source's own rates.
            CamcorderProfile profile = MovieTrackUtil.findCamcorderProfile(outputWidth, outputHeight);
            // Without a profile the source frame rate is used, or 30 when the track does not state
            // one.
            int frameRate = (profile != null) ? profile.videoFrameRate
                    : (inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
            // The last fallback is four bits per pixel per second: 1080 × 1920 × 4 = 8,294,400.
            int bitRate = (profile != null) ? profile.videoBitRate
                    : (inputFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? inputFormat.getInteger(MediaFormat.KEY_BIT_RATE) : outputWidth * outputHeight * 4);
            // COLOR_FormatSurface is needed because frames reach the encoder through
            // createInputSurface, not through input buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // One key frame per second of video.
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            // step 1: no AVC codec on this device at all
            step = 1;
            encoder = MediaCodec.createEncoderByType(MIME_AVC);
            // The decoder is created for the source's own MIME type, read from the track format.
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));

            // step 2: codecs or the GL context could not be set up (out of codec instances)
            step = 2;
            // createInputSurface is only allowed after configure and before start, which fixes the
            // order of these calls.
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoderSurface = encoder.createInputSurface();
            // The EGL context must exist and be current on this thread before setUpGl makes any GL
            // call.
            setUpEgl(encoderSurface);
            encoder.start();
            setUpGl();
            // The SurfaceTexture wraps the texture that setUpGl created, so setUpGl must run
            // first.
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new FrameWaiter(this, frameAvailable));
            decoderSurface = new Surface(surfaceTexture);
            // With an output surface the decoder renders frames to decoderSurface instead of
            // handing out pixel bytes.
            decoder.configure(inputFormat, decoderSurface, null, 0);
            decoder.start();

            step = 3;
            // True means transcode stopped on an interrupt; the finally block turns that into
            // ConvertCanceled.
            cancelled = transcode(extractor, decoder, encoder, surfaceTexture, durationUs);

        } catch (InterruptedException ex) {
            // Thrown from the wait in awaitNewImage when the thread is interrupted during it.
            transferStatus = TransferStatus.ConvertCanceled;

        } catch (IOException ex) {
            // At step 1 the device lacks an AVC codec, which gives ConvertError; at step 0 or
            // later steps the file is at fault, which gives ConvertErrorSomeFile.
            transferStatus = (step == 1) ? TransferStatus.ConvertError : TransferStatus.ConvertErrorSomeFile;

        } catch (Throwable throwable) {
            // Other failures: during setup they count as missing codec resources; during
            // transcoding they count as a storage shortage only if the output folder has no space
            // left.
            if (step == 2) {
                transferStatus = TransferStatus.ConvertErrorNotEnoughResourceSomeFile;
            } else if (step == 3 && isStorageFull()) {
                transferStatus = TransferStatus.StorageLack;
            } else {
                transferStatus = TransferStatus.ConvertErrorSomeFile;
            }

        } finally {
            // Each stop and release sits in its own try, so one codec failing to stop does not
            // keep the other parts from being released.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Throwable ignored) {
                }
                try {
                    decoder.release();
                } catch (Throwable ignored) {
                }
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Throwable ignored) {
                }
                try {
                    encoder.release();
                } catch (Throwable ignored) {
                }
            }
            // The surfaces are released only after the decoder has stopped, so it no longer
            // renders into them.
            if (decoderSurface != null) {
                decoderSurface.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            // The EGL window surface wraps encoderSurface, so EGL is torn down before that surface
            // is released.
            releaseEgl();
            if (encoderSurface != null) {
                encoderSurface.release();
            }
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable ignored) {
                }
            }
            // as in CopyThread: a cancel overrides an error and a freeze overrides both
            if (cancelled || isInterrupted()) {
                transferStatus = TransferStatus.ConvertCanceled;
            }
            // frozen is checked last, so it overrides both a cancel and an error.
            if (frozen) {
                transferStatus = TransferStatus.ConvertFreeze;
            }
            stopWatchdog();
            // This runs in finally, so the callback gets exactly one status per run, whichever
            // path was taken.
            callback.onFinishCallback(transferStatus);
        }
    }

    /**
     * Feeds the extractor into the decoder, draws each decoded frame into the encoder and writes
     * the encoded samples. Returns true when it stopped because the thread was interrupted.
     */
    private boolean transcode(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder,
                              SurfaceTexture surfaceTexture, long durationUs) throws InterruptedException {
        // Both BufferInfo objects are refilled by every dequeue call, and the loop reads them
        // right after.
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
        // The stages finish in order: the extractor signals end of stream to the decoder, the
        // decoder to the encoder, and the loop ends only when the encoder emits its own
        // end-of-stream buffer.
        boolean extractorDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        float lastProgress = 0f;

        while (!encoderDone) {
            // Checked once per pass, so a cancel is noticed within about one pass of dequeue
            // waits.
            if (isInterrupted()) {
                return true;
            }

            if (!extractorDone) {
                // At most one sample is fed per pass, so the feeding, decoding and draining stay
                // interleaved.
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer inBuffer = decoder.getInputBuffers()[inIndex];
                    int size = extractor.readSampleData(inBuffer, 0);
                    // A negative size means the track has no more samples; an empty buffer flagged
                    // END_OF_STREAM tells the decoder the input has ended.
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        extractorDone = true;
                    } else {
                        // The sample time passes through the decoder and becomes the frame's
                        // presentation time below.
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            if (!decoderDone) {
                int outIndex = decoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Only buffers with data are rendered; the empty end-of-stream buffer is
                    // released without drawing.
                    boolean render = decoderInfo.size != 0;
                    decoder.releaseOutputBuffer(outIndex, render);
                    if (render) {
                        // releaseOutputBuffer with render true sends the frame to the
                        // SurfaceTexture; the wait makes sure it has arrived before the draw reads
                        // it.
                        awaitNewImage(surfaceTexture);
                        drawImage(surfaceTexture);
                        // EGL wants nanoseconds: a frame at 33,333 us gets the timestamp
                        // 33,333,000 ns.
                        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, decoderInfo.presentationTimeUs * 1000L);
                        // The swap hands the drawn frame to the encoder's input surface.
                        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                        lastActivity = System.currentTimeMillis();
                    }
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // The encoder's input is a surface, so end of stream is signalled here
                        // instead of through an input buffer.
                        encoder.signalEndOfInputStream();
                        decoderDone = true;
                    }
                }
            }

            // drain everything the encoder has ready
            while (!encoderDone) {
                // Until the decoder has finished, the drain does not wait, so the loop can go back
                // to feeding input; after that it waits 10 ms each time for the last samples.
                int encIndex = encoder.dequeueOutputBuffer(encoderInfo, decoderDone ? TIMEOUT_US : 0L);
                if (encIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    output.videoFormat = encoder.getOutputFormat();
                    // The new format is handed to the shared MuxerOutput before any sample is
                    // written; continue keeps draining in the same pass.
                    output.startMuxer();
                    continue;
                }
                // Any other negative code, such as no output ready yet, ends this pass of
                // draining.
                if (encIndex < 0) {
                    break;
                }
                ByteBuffer encoded = encoder.getOutputBuffers()[encIndex];
                // codec config data is already carried by the output format
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    encoderInfo.size = 0;
                }
                if (encoderInfo.size != 0) {
                    // position and limit narrow the buffer to exactly this sample before it is
                    // written.
                    encoded.position(encoderInfo.offset);
                    encoded.limit(encoderInfo.offset + encoderInfo.size);
                    output.writeSample(encoded, encoderInfo, true);
                    lastActivity = System.currentTimeMillis();
                    // lastProgress is passed back in, so updateProgress can compare each new
                    // timestamp with the last progress it reported.
                    lastProgress = updateProgress(encoderInfo.presentationTimeUs, lastProgress, durationUs);
                }
                // Every dequeued buffer is returned, empty or not, or the encoder would run out of
                // output buffers.
                encoder.releaseOutputBuffer(encIndex, false);
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encoderDone = true;
                }
            }
        }
        // Reached only after the encoder's end-of-stream buffer, so it means the conversion
        // completed normally.
        return false;
    }

    /** Rotation of the track, or of the file's metadata when the track has none. */
    private int readRotation(MediaFormat format) {
        // The track's own key is read first.
        int degrees = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        // A value of 0 can also mean the key was missing, so the file's metadata is asked as well.
        if (degrees == 0) {
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(label);
                degrees = MovieTrackUtil.extractIntMetadata(mmr, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
            } catch (Throwable t) {
                // A retriever that fails for any reason leaves the rotation at 0, and the video is
                // then not rotated.
                degrees = 0;
            } finally {
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        // Normalises any value into 0 to 359: -90 becomes (-90 + 360) % 360 = 270 and 450 becomes
        // (90 + 360) % 360 = 90.
        return ((degrees % 360) + 360) % 360;
    }

    /** True when the folder the converted movies are written to has no room left. */
    private boolean isStorageFull() {
        String path = AppStorage.getPath2(5);
        // A null path counts as not full; space at or below zero counts as full.
        return path != null && new File(path).getUsableSpace() <= 0L;
    }

    private void awaitNewImage(SurfaceTexture surfaceTexture) throws InterruptedException {
        // The array is both the lock and the flag it shares with the FrameWaiter listener, which
        // runs on another thread.
        synchronized (frameAvailable) {
            while (!frameAvailable[0]) {
                // A frame that never comes is left to the freeze watchdog.
                frameAvailable.wait(500L);
            }
            // The flag is cleared under the lock so the next frame has to be signalled again.
            frameAvailable[0] = false;
        }
        // Latches the newest frame into textureId; it needs the EGL context current on this
        // thread, which setUpEgl arranged.
        surfaceTexture.updateTexImage();
    }

    private void drawImage(SurfaceTexture surfaceTexture) {
        // Read after updateTexImage, because the transform belongs to the frame just latched.
        surfaceTexture.getTransformMatrix(stMatrix);
        // clockwise by the rotation degrees
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, -rotation, 0f, 0f, 1f);

        // The viewport covers the whole output; the quad spans -1 to 1, so it fills the frame
        // after the rotation.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        int textureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // Stride 20 bytes is five floats of 4 bytes; position 0 starts the X, Y, Z attribute and
        // position 3 the U, V attribute.
        quadBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 20, quadBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        quadBuffer.position(3);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, 20, quadBuffer);
        GLES20.glEnableVertexAttribArray(textureHandle);
        // The uniform locations are looked up by name on every frame, not cached.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        // Four strip vertices make two triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Waits until the drawing has finished, before the caller stamps the presentation time and
        // swaps.
        GLES20.glFinish();
    }

    private void setUpEgl(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("EGL not available");
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config; the call fails, or numConfigs is 0, when no RGB888 ES2
        // config is also recordable.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new RuntimeException("no recordable EGL config");
        }
        // Client version 2 matches the GLES20 calls and shaders used in this class.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        // A window surface over the encoder's input surface: each eglSwapBuffers then delivers one
        // frame to the encoder.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // Any of these failures throws during step 2 of run and is reported as a resource
        // shortage.
        if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("EGL setup failed");
        }
    }

    private void setUpGl() {
        // 20 floats × 4 bytes = 80 bytes; GL reads vertex data from client memory only from direct
        // buffers in native order.
        quadBuffer = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quadBuffer.put(QUAD).position(0);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A program that fails to link throws, and run reports the failure as a step 2 resource
        // shortage.
        if (program == 0 || linked[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("program link failed");
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Frames from a SurfaceTexture can only be sampled through GL_TEXTURE_EXTERNAL_OES, with
        // linear filtering and clamping to the edge.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Either a failed create or a failed compile stops setup with an exception.
        if (shader == 0 || compiled[0] == 0) {
            throw new RuntimeException("shader compile failed");
        }
        return shader;
    }

    private void releaseEgl() {
        // Nothing was set up when there is no display, for example if run failed before step 2.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        try {
            // Deleting GL objects needs the context still current, so this comes before the
            // context is unbound.
            if (program != 0) {
                GLES20.glDeleteProgram(program);
            }
            if (textureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            // The surface and context are unbound before they are destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        } catch (Throwable ignored) {
        }
        // Resetting the handles makes a second call return at once.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
