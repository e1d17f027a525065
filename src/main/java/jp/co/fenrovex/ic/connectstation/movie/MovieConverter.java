/*
 * Filters a list of media items down to rotated MP4 videos that have one AVC track and fit within
 * 1920x1088, then converts them one at a time into outputDir. For each file a VideoWorker and a
 * CopyThread write into one shared MuxerOutput, and their callbacks report into a shared list that
 * convertFile polls. The videoWorker and audioWorker fields are read by both callbacks, so either
 * worker can interrupt the other on error. The listener receives onStatus with the supported
 * count, then onResult before each file, onProgress only when a single file is converted, and
 * finally onSamples with (movie, output path or null) pairs and an overall status. Calling
 * interrupt cancels the run; cancellation is checked between files.
 */
package jp.co.fenrovex.ic.connectstation.movie;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.support.v4.util.Pair;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.MediaItem;
import jp.co.fenrovex.ic.connectstation.MediaType;
import jp.co.fenrovex.ic.connectstation.TransferStatus;
import jp.co.fenrovex.ic.connectstation.MediaUtils;

// ビデオ・オーディオを連結する：Thread
public final class MovieConverter extends Thread {

    /**
     * Gates all debug logging here and in both callbacks; the callbacks also log under TAG.
     */
    static final boolean DEBUG = false;
    static final String TAG = "MovieConverter";

    /**
     * Read by VideoCallback to forward progress, as well as by run.
     */
    final MovieCallback listener;

    /** 中断要求を受けたら立つ */
    private boolean cancelled = false;
    /**
     * A copy of the caller's list, so later changes to that list do not affect this run; its size
     * is also the total used to pick the final status in run.
     */
    private final ArrayList inputs;
    private final String outputDir;

    /**
     * Set by convertFile only while one file is converting and cleared afterwards; read from the
     * callbacks' threads and by stopWorkers.
     */
    BaseThread videoWorker = null;
    BaseThread audioWorker = null;

    public MovieConverter(final List movies, final String outputDir, final MovieCallback listener) {
        super();
        this.inputs = new ArrayList(movies);
        this.outputDir = outputDir;
        this.listener = listener;
    }

    /**
     * Builds outputDir/<base name>.mp4, where the base name is the input path without its
     * directory and its last extension, and appends _1, _2 and so on until no file exists there.
     * For example, if "a.mp4" is taken the result is "a_1.mp4". A null input gives null, which
     * convertFile turns into ConvertErrorSomeFile.
     */
    private String makeOutputPath(final String inputPath) {
        String fileName = null;
        if (inputPath != null) {
            // Adding 1 skips the separator; with no separator lastIndexOf gives -1, so the name
            // starts at index 0.
            int lastP = inputPath.lastIndexOf(File.separator) + 1;
            if (lastP < 0) {
                lastP = 0;
            }
            int extP = inputPath.lastIndexOf(".");
            if (extP < 0) {
                extP = inputPath.length();
            }
            fileName = inputPath.substring(lastP, extP);
        }
        if (fileName != null) {
            String outputPath = outputDir + File.separator + fileName + ".mp4";
            int i = 1;
            // The first pass tests the plain name and each later pass tests the suffixed name set
            // at the end of the previous one. Trace: i=1 tests a.mp4, which exists, so the path
            // becomes a_1.mp4; i=2 tests a_1.mp4, which is free, so the loop breaks and a_1.mp4 is
            // returned.
            for (; i < Integer.MAX_VALUE; i++) {
                final File file = new File(outputPath);
                if (!file.exists()) {
                    break;
                }
                // output ファイル名が同じ場合、連番を付ける
                outputPath = outputDir + File.separator + fileName + "_" + i + ".mp4";
            }
            // 連番を使い切った場合は出力先なし
            return i < Integer.MAX_VALUE ? outputPath : null;
        }

        return null;
    }

    /**
     * Converts one file and returns null on success, or the most severe status either worker
     * reported. Both workers share one muxer; this thread sleeps in 300 ms steps until each
     * callback has added its entry. reportProgress is passed to VideoCallback so progress reaches
     * the listener only when it is true.
     */
    private TransferStatus convertFile(final String inputPath, final String outputPath, final boolean reportProgress) {
        TransferStatus result = null;

        if (inputPath == null || outputPath == null) {
            result = TransferStatus.ConvertErrorSomeFile;
        } else {
            // 前回のワーカーが残っていれば止める
            stopWorkers();

            // Holds exactly one status per worker once both finish; both callbacks add to it under
            // its own lock.
            final ArrayList errorCodesList = new ArrayList();
            MuxerOutput muxer = null;
            final long startTime = System.currentTimeMillis();
            try {
                muxer = new MuxerOutput(new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4));

                final VideoCallback videoHandler = new VideoCallback(this, errorCodesList, reportProgress);
                final AudioCallback audioHandler = new AudioCallback(this, errorCodesList);
                final BaseThread video = new VideoWorker(inputPath, muxer, videoHandler);
                final BaseThread audio = new CopyThread(inputPath, muxer, audioHandler);
                // The fields are set before the threads start so each callback can find and
                // interrupt the other worker as soon as it reports an error.
                videoWorker = video;
                audioWorker = audio;

                // キック！
                video.start();
                audio.start();

                // ビデオ・オーディオ両方の終了通知を待つ
                while (errorCodesList.size() < 2) {
                    // Interrupting this thread, for example through interrupt(), makes sleep throw
                    // InterruptedException, which is reported as ConvertCanceled.
                    sleep(300);
                }
                if (DEBUG) Log.d(TAG, "wait end : errorCodesList.size() = " + errorCodesList.size());
                // The fields are cleared so later calls to stopWorkers and the callbacks do not
                // touch the finished threads.
                videoWorker = null;
                audioWorker = null;

            } catch (final InterruptedException e) { // (from sleep)
                result = TransferStatus.ConvertCanceled;
            } catch (final Throwable t) {
                // Any other failure, such as MediaMuxer failing to open the output path, is
                // reported as a failure of this file only.
                result = TransferStatus.ConvertErrorSomeFile;
            } finally {
                // After a freeze the muxer is stopped on a separate thread through MuxerReleaser
                // so this thread does not wait for it; in every other case it is stopped here
                // before the result is chosen.
                if (errorCodesList.contains(TransferStatus.ConvertFreeze)) {
                    if (muxer != null) {
                        // 解放処理はスレッドで非同期にする
                        new Thread(new MuxerReleaser(this, muxer)).start();
                    }
                } else {
                    if (muxer != null) {
                        muxer.stop();
                    }
                }
            }

            // This runs only when no exception set a result. It uses a fixed priority:
            // StorageLack, then ConvertError, ConvertFreeze, NotEnoughResource,
            // NotEnoughResourceSomeFile, SomeFile. For example, [null, ConvertFreeze] gives
            // ConvertFreeze, and [null, null] leaves null, meaning success.
            if (result == null) {
                synchronized (errorCodesList) {
                    // どのファイルで発生かに関わらず、引っかかったらステータス変更
                    if (errorCodesList.contains(TransferStatus.StorageLack)) {
                        result = TransferStatus.StorageLack;
                    } else if (errorCodesList.contains(TransferStatus.ConvertError)) {
                        result = TransferStatus.ConvertError;
                    } else if (errorCodesList.contains(TransferStatus.ConvertFreeze)) {
                        result = TransferStatus.ConvertFreeze;
                    } else if (errorCodesList.contains(TransferStatus.ConvertErrorNotEnoughResource)) {
                        result = TransferStatus.ConvertErrorNotEnoughResource;
                    } else if (errorCodesList.contains(TransferStatus.ConvertErrorNotEnoughResourceSomeFile)) {
                        result = TransferStatus.ConvertErrorNotEnoughResourceSomeFile;
                    } else if (errorCodesList.contains(TransferStatus.ConvertErrorSomeFile)) {
                        result = TransferStatus.ConvertErrorSomeFile;
                    }
                }
            }

            if (DEBUG) Log.d(TAG, "converted Movie : result = " + result
                          + ", " + MediaUtils.formatWithCommas(System.currentTimeMillis() - startTime) + "[msec]");

        }

        return result;
    }

    /**
     * cancelled is set before interrupting because sleep clears the thread's interrupt flag when
     * it throws; the flag lets isCancelled still report the cancellation afterwards.
     */
    @Override
    public final void interrupt() {
        cancelled = true;
        stopWorkers();
        super.interrupt();
    }

    /**
     * Runs in three phases: filter the inputs, convert each supported file, and in finally always
     * call onSamples. onSamples is also called after the early return on cancellation, with an
     * empty pair list and ConvertCanceled.
     */
    @Override
    public final void run() {
        final ArrayList statusList = new ArrayList();

        final ArrayList destMovies = new ArrayList();

        final ArrayList supportedMoviesArrangeSelected = new ArrayList();
        try {
            try {
                for (final Object item : inputs) {
                    // The IOException that isSupportedMp4 may throw, like any failed cast, is
                    // handled by the outer catch as ConvertError.
                    if (isSupportedMp4((MediaItem)item)) {
                        supportedMoviesArrangeSelected.add(item);
                    }

                    if (isCancelled()) {
                        break;
                    }
                }

                if (isCancelled()) {
                    return;
                }

                // 対応ファイル件数を通知
                final int cntSupportMovie = supportedMoviesArrangeSelected.size();
                // The listener is told the count even when it is zero.
                listener.onStatus(cntSupportMovie);

                // 変換対象がなければ何もしない
                if (cntSupportMovie > 0) {
                    // OK, convert.
                    MovieTrackUtil.ensureReady();
                    // Per-file progress is forwarded only for a single-file run.
                    final boolean reportProgress = (cntSupportMovie == 1);
                    for (int i = 0; i < cntSupportMovie; i++) {
                        if (isCancelled()) {
                            // 途中の失敗回収より先にキャンセルチェック
                            break;
                        }

                        final MediaItem movie = (MediaItem)supportedMoviesArrangeSelected.get(i);
                        // Reported with a 1-based index before the conversion, and also for files
                        // that end up skipped.
                        listener.onResult(i+1, movie);

                        final String inputPath = movie.filePath;
                        final String outputPath = makeOutputPath(inputPath);

                        TransferStatus status = null;
                        // Once an earlier file hit one of these fatal statuses, every remaining
                        // file is marked ConvertErrorSomeFile without being converted.
                        if (statusList.contains(TransferStatus.StorageLack)
                                || statusList.contains(TransferStatus.ConvertError)
                                || statusList.contains(TransferStatus.ConvertFreeze)
                                || statusList.contains(TransferStatus.ConvertErrorNotEnoughResource)) {
                            if (DEBUG) Log.d(TAG, "Skip this file (" + inputPath + "): Fatal error in the previous...");
                            status = TransferStatus.ConvertErrorSomeFile;
                        } else {
                            status = convertFile(inputPath, outputPath, reportProgress);
                        }

                        // エラーの場合は出力ファイルを消して、nullに変更
                        String destPath = outputPath;
                        // Any non-null status deletes the partial output and records a null path,
                        // so a null path in the pair always means that file failed.
                        if (status != null && destPath != null) {
                            final File file = new File(destPath);
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                            destPath = null;
                        }
                        // destMovies and statusList gain one entry per handled file, so they stay
                        // the same length.
                        destMovies.add(Pair.create(movie, destPath));

                        statusList.add(status);

                    }
                }

            } catch (final Throwable t) {
                // After a failure ConvertError is recorded once and every file not yet handled
                // gets a null-path pair; onSamples then receives one pair per supported file, and
                // files already handled keep their recorded paths.
                t.printStackTrace();
                statusList.add(TransferStatus.ConvertError);
                // 未処理分は出力先なしで埋める
                for (int idx = destMovies.size(), cntMovieAll = supportedMoviesArrangeSelected.size();
                     idx < cntMovieAll; idx++)
                {
                    MediaItem movie = (MediaItem)supportedMoviesArrangeSelected.get(idx);
                    destMovies.add(Pair.create(movie, null));
                }
            }
        } finally {
            TransferStatus result = null;
            // Cancellation overrides every recorded status.
            if (isCancelled()) {
                result = TransferStatus.ConvertCanceled;
            } else if (!statusList.isEmpty()) {
                // The priority here differs from convertFile's: ConvertCanceled comes first and
                // ConvertFreeze ranks above ConvertError.
                if (statusList.contains(TransferStatus.ConvertCanceled)) {
                    result = TransferStatus.ConvertCanceled;
                } else if (statusList.contains(TransferStatus.StorageLack)) {
                    result = TransferStatus.StorageLack;
                } else if (statusList.contains(TransferStatus.ConvertFreeze)) {
                    result = TransferStatus.ConvertFreeze;
                } else if (statusList.contains(TransferStatus.ConvertErrorNotEnoughResource)) {
                    result = TransferStatus.ConvertErrorNotEnoughResource;
                } else if (statusList.contains(TransferStatus.ConvertError)) {
                    result = TransferStatus.ConvertError;
                } else {
                    // The first counter counts ConvertErrorNotEnoughResourceSomeFile, and the
                    // second counts any other non-null status. Success (null) counts in neither.
                    // Example with 3 inputs and statuses [null, ConvertErrorSomeFile,
                    // ConvertErrorNotEnoughResourceSomeFile]: the counters are 1 and 1, so the
                    // result is ConvertErrorSomeFile.
                    int errorNotEnoughResourceSomeFileCount = 0;
                    int errorSomeFileCount = 0;
                    for (final Iterator ite = statusList.iterator(); ite.hasNext();){
                        TransferStatus destStatus = (TransferStatus)ite.next();
                        if (destStatus == TransferStatus.ConvertErrorNotEnoughResourceSomeFile) {
                            // ConvertErrorNotEnoughResourceSomeFile を発見
                            errorNotEnoughResourceSomeFileCount++;
                        } else if (destStatus != null) {
                            // 変換されるファイルでエラーが発生した場合
                            errorSomeFileCount++;
                        }
                    }

                    // The counts are compared with inputs.size(), which includes unsupported
                    // inputs. For example, with 2 inputs of which one is supported and ends with
                    // NotEnoughResourceSomeFile, the count is 1 and not 2, so the result is
                    // NotEnoughResourceSomeFile. If every status is null, result stays null.
                    if (errorNotEnoughResourceSomeFileCount == inputs.size()) {
                        // 変換されるファイルすべてがリソース ( メモリ )不足エラー
                        result = TransferStatus.ConvertErrorNotEnoughResource;
                    } else if ((errorNotEnoughResourceSomeFileCount + errorSomeFileCount) == inputs.size()) {
                        // 変換されるファイルすべてが何らかのエラー
                        result = TransferStatus.ConvertError;
                    } else if (errorSomeFileCount > 0) {
                        // 変換ファイルが部分的に何らかのエラーが発生した場合
                        result = TransferStatus.ConvertErrorSomeFile;
                    } else if (errorNotEnoughResourceSomeFileCount > 0) {
                        // 変換されるファイルが部分的にリソース不足エラー
                        result = TransferStatus.ConvertErrorNotEnoughResourceSomeFile;
                    }
                }
            }

            // A null result is passed as a null list, meaning every file converted.
            final List resultList = (result != null) ? Collections.singletonList(result) : null;
            listener.onSamples(destMovies, resultList);

            if (result != null) {
                if (DEBUG) Log.d(TAG, "onFinishCallback(" + result + ")");
            }

            // Stops any worker still running after a failure or cancellation.
            stopWorkers();
        }
    }

    /**
     * Each field is read once into a local so a concurrent clear cannot cause a null dereference;
     * both fields end up null.
     */
    private void stopWorkers() {
        final BaseThread video = videoWorker;
        if (video != null) {
            video.interrupt();
        }
        final BaseThread audio = audioWorker;
        if (audio != null) {
            audio.interrupt();
        }
        videoWorker = null;
        audioWorker = null;
    }

    /**
     * Latches the interrupt flag into cancelled, so once seen it stays true even if the flag is
     * later cleared.
     */
    private boolean isCancelled() {
        if (this.isInterrupted()) {
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * Reads the video dimensions from metadata and accepts the video only if the short side is at
     * most 1088 and the long side at most 1920. For example, 1080x1920 is accepted and 2160x3840
     * is not. Non-video items, a null path or failed metadata reads give false.
     */
    public static boolean isConvertible(final MediaItem movie) {
        boolean result = false;
        if (movie != null && movie.mediaType == MediaType.VIDEO) {

            final String filePath = movie.filePath;
            int width = 0, height = 0;
            if (filePath != null) {
                MediaMetadataRetriever mmr = null;

                try {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(filePath);

                    // Which key lands in which variable does not matter, since the next step puts
                    // the longer side in width.
                    height = MovieTrackUtil.extractIntMetadata(mmr, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
                    width  = MovieTrackUtil.extractIntMetadata(mmr, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
                    if (height > width) {
                        // width に長辺、height に短辺を入れる
                        int tmp = width;
                        width  = height;
                        height = tmp;
                    }
                } catch (final Throwable t) {
                    // 取得に失敗したら変換対象外
                    width = 0;
                } finally {
                    if (mmr != null) {
                        // An IOException from release is ignored so the result computed above is
                        // still returned.
                        try { mmr.release(); } catch (IOException e) { }
                    }
                }
            }

            // 短辺1088以下、長辺1920以下なら変換対象
            if (width > 0 && height > 0
                    && height <= 1088 && width <= 1920) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Accepts a video only if its MIME type is null or video/mp4, it has exactly one video track
     * and one AVC track, at most one audio track, a non-zero rotation in either the metadata or
     * the AVC track format, and AVC dimensions within 1088 on the short side and 1920 on the long
     * side. For example, a 1920x1080 file rotated 90 degrees is accepted; the same file without
     * rotation is not.
     */
    private static boolean isSupportedMp4(final MediaItem movie) throws IOException {
        boolean result = false;
        if (movie != null) {

            final String filePath = movie.filePath;
            if (filePath != null && movie.mediaType == MediaType.VIDEO) {
                int rotationMeta = 0;
                int rotationExtra = 0;
                String mime = null;
                int width = -1;
                int height = -1;
                int countMovie = 0, countAvc = 0, countAudio = 0;

                MovieTrackUtil.ensureDone();
                MovieTrackUtil.ensureInit();

                {
                    MediaMetadataRetriever mmr = null;
                    try {

                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(filePath);

                        mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

                        rotationMeta = MovieTrackUtil.extractIntMetadata(mmr, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
                    } catch (final Throwable t) {
                        // A failed read leaves mime null, which still passes the MIME test below.
                        rotationMeta = 0;
                    } finally {
                        if (mmr != null) {
                            mmr.release();
                        }
                    }
                }

                {
                    MediaExtractor extractor = null;
                    try {

                        extractor = new MediaExtractor();
                        extractor.setDataSource(filePath);

                        countAvc = MovieTrackUtil.countAvcTracks(extractor);
                        countMovie = MovieTrackUtil.countVideoTracks(extractor);
                        countAudio = MovieTrackUtil.countAudioTracks(extractor);
                        MediaFormat format = null;
                        int index = MovieTrackUtil.selectAvcTrack(extractor);
                        if (index >= 0) {
                            format = extractor.getTrackFormat(index);
                        }
                        if (format != null) {
                            // A missing key gives -1, which fails the dimension check below.
                            width = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : -1;
                            height = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : -1;

                            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                                rotationExtra = format.getInteger(MediaFormat.KEY_ROTATION);
                            }
                        }

                    } catch (final Throwable t) {
                        rotationExtra = 0;
                    } finally {
                        if (extractor != null) {
                            extractor.release();
                        }
                    }
                }

                // A null MIME type is accepted, so files whose type metadata could not be read are
                // judged only by their tracks.
                if ((mime == null || MediaUtils.equalsIgnoreCase(mime, "video/mp4"))
                        && countMovie == 1 && countAvc == 1 && countAudio <= 1) {

                    // 回転情報があるものだけを対象にする
                    if ((rotationMeta != 0 || rotationExtra != 0)) {
                        int widthMin = 0;
                        int widthMax = 0;
                        if (height > 0 && width > 0) {
                            if (height > width) {
                                widthMin = width;
                                widthMax = height;
                            } else {
                                widthMin = height;
                                widthMax = width;
                            }
                        }

                        // 短辺1088以下、長辺1920以下なら変換対象
                        if (widthMin > 0 && widthMin <= 1088
                                && widthMax > 0 && widthMax <= 1920) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }
}
