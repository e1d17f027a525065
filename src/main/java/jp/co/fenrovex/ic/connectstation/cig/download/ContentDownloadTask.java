/*
 * Downloads the JPEG records of every album held by the ContentDownloadManager, moves them into
 * app storage, registers them with MediaStore and reports each finished album to the server. run
 * first checks disk space, then takes each album through the statuses DONE, DOWNLOADED, SAVED,
 * STATUS_CHANGED and COMPLETED. These statuses are stored as DOWNLOAD_STATUS attributes on the
 * shared Album and Record objects. checkCancelled is polled between steps, and a cancel rolls
 * DOWNLOADED work back to DONE. Every exit from run reports through the listener's onResult
 * exactly once, when a listener is set.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.MediaUtils;
import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.ApiParam;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;
import jp.co.fenrovex.ic.connectstation.util.CancellableRunnable;
import jp.co.fenrovex.ic.connectstation.util.FileUtils;

/**
 * Runs as a CancellableRunnable, so cancellation is seen only at the points where checkCancelled
 * is called.
 */
public final class ContentDownloadTask extends CancellableRunnable {

    /**
     * Shared with the manager: the task reads its entries, listener and context, and writes
     * pendingCount and the status attributes of its albums.
     */
    final ContentDownloadManager downloadManager;

    private ContentDownloadTask(ContentDownloadManager dm) {
        downloadManager = dm;
    }

    /**
     * Passes straight to the private constructor; the byte argument is not read.
     */
    public ContentDownloadTask(ContentDownloadManager dm, byte unused) {
        this(dm);
    }

    /**
     * Any error returns at once, so records fetched earlier in this album stay DOWNLOADED; a
     * cancel rolls them back to DONE. The album moves to DOWNLOADED only if it was DONE.
     */
    private ErrorCode downloadItems(Album content) {
        ErrorCode result = ErrorCode.NO_ERROR;
        for (Record c : content.contents) {
            // The type filter comes before the cancel check, so records that are not JPEG are
            // never fetched and keep whatever status they had.
            if (!"image/jpeg".equals(
                    c.getAttribute(XmlTag.FILE_TYPE))) {
                continue;
            }
            // The album is moved from DONE to DOWNLOADED first because resetDownloading only
            // visits DOWNLOADED albums; without this step, records already fetched in this album
            // would not be rolled back.
            if (checkCancelled()) {
                if (DownloadStatus.DONE.label.equals(
                        content.getAttribute(XmlTag.DOWNLOAD_STATUS))) {
                    content.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.DOWNLOADED.label);
                }
                resetDownloading();
                return ErrorCode.CANCELED;
            }
            // Only DONE records are fetched, so a record that is already DOWNLOADED or further
            // along is not downloaded again when the task is rerun.
            if (!DownloadStatus.DONE.label.equals(
                    c.getAttribute(XmlTag.DOWNLOAD_STATUS))) {
                continue;
            }
            String location = c.getAttribute(XmlTag.LOCATION);
            if (null == location || location.isEmpty()) {
                return ErrorCode.UNEXPECTED_ERROR;
            }
            ApiRequest req = new ApiRequest();
            try {
                req.url = new URL(location);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return ErrorCode.UNEXPECTED_ERROR;
            }
            req.path = "GET";

            // 一時保存ファイル名（contentFileNameで統一）
            String tempFile = c.getAttribute(XmlTag.CONTENT_FILE_NAME);
            if (null == tempFile || tempFile.isEmpty()) {
                return ErrorCode.UNEXPECTED_ERROR;
            }
            // On success the response body is taken to be the temporary file's path and is stored
            // as TEMP_PATH; fromResultString decides from the body and status code whether the
            // call failed.
            DownloadResult res = DownloadClient.downloadToFile(req, tempFile);
            String body = res.body;
            result = ErrorCode.fromResultString(body, res.statusCode);
            if (ErrorCode.NO_ERROR != result) {
                return result;
            }
            c.setAttribute(XmlTag.TEMP_PATH, body);
            c.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.DOWNLOADED.label);
        }
        if (DownloadStatus.DONE.label.equals(
                content.getAttribute(XmlTag.DOWNLOAD_STATUS))) {
            content.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.DOWNLOADED.label);
        }
        return ErrorCode.NO_ERROR;
    }

    /**
     * Returns STATUS_CHANGER_ERROR without sending a request unless the album is SAVED. It builds
     * four parallel lists with one entry per record and one for the album, so an album of 3
     * records sends 4 entries in each list, each DOWNLOADED value being "1". Statuses change to
     * STATUS_CHANGED only when the post succeeds.
     */
    private static ErrorCode markSaveStatus(Album content) {
        if (!DownloadStatus.SAVED.label.equals(
                content.getAttribute(XmlTag.DOWNLOAD_STATUS))) {
            return ErrorCode.STATUS_CHANGER_ERROR;
        }
        DrsRequestBuilder requestBuilder = new DrsRequestBuilder();
        List<String> reqIds = new ArrayList<>();
        List<String> reqDetailIds = new ArrayList<>();
        List<String> uuids = new ArrayList<>();
        List<String> downloaded = new ArrayList<>();
        for (Record c : content.contents) {
            reqIds.add(c.getAttribute(XmlTag.REQUEST_ID));
            reqDetailIds.add(c.getAttribute(XmlTag.REQUEST_DETAIL_ID));
            uuids.add(c.getAttribute(XmlTag.UUID));
            downloaded.add("1");
        }
        // The album's own ids go last, after every record's, so that index i means the same item
        // in all four lists.
        reqIds.add(content.getAttribute(XmlTag.REQUEST_ID));
        reqDetailIds.add(content.getAttribute(XmlTag.REQUEST_DETAIL_ID));
        uuids.add(content.getAttribute(XmlTag.UUID));
        downloaded.add("1");

        String ownerAliasId = content.getAttribute(XmlTag.T_ALIAS_ID);
        String receiverAliasId = content.getAttribute(XmlTag.R_ALIAS_ID);

        List params = new ArrayList<>();
        DrsRequestBuilder.addParam(params, ApiParam.IF_VER, null);
        DrsRequestBuilder.addParam(params, ApiParam.T_ALIAS_ID, ownerAliasId);
        DrsRequestBuilder.addParam(params, ApiParam.R_ALIAS_ID, receiverAliasId);
        DrsRequestBuilder.addListParam(params, ApiParam.REQUEST_ID, reqIds);
        DrsRequestBuilder.addListParam(params, ApiParam.REQ_DETAIL_ID, reqDetailIds);
        DrsRequestBuilder.addListParam(params, ApiParam.C_UUID, uuids);
        DrsRequestBuilder.addListParam(params, ApiParam.DOWNLOADED, downloaded);
        ApiRequest req = DrsRequestBuilder.createPostRequest("share.contents.download-status-changer", params, false);
        DownloadResult res = DownloadClient.fetchString(req);

        ErrorCode result = ErrorCode.fromResultString(res.body, res.statusCode);
        if (ErrorCode.NO_ERROR == result) {
            for (Record c : content.contents) {
                c.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.STATUS_CHANGED.label);
            }
            content.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.STATUS_CHANGED.label);
        }
        return result;
    }

    /**
     * The uuid becomes a file name, so it must be one plain path element: "a/b" fails because
     * File.getName gives "b", and empty, "." and ".." are also rejected.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty()
                && !".".equals(name)
                && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Clears an AppStorage folder. Each album whose status is DOWNLOADED then has its DOWNLOADED
     * records set back to DONE with TEMP_PATH cleared, and the album itself goes back to DONE.
     * Albums in any other status are left untouched.
     */
    private void resetDownloading() {
        AppStorage.clearFolder(1);
        for (Map.Entry<String, Album> entry : downloadManager.entries.entrySet()) {
            Album album = entry.getValue();
            if (null == album) continue;
            String downloadStatus = album.getAttribute(XmlTag.DOWNLOAD_STATUS);
            if (DownloadStatus.DOWNLOADED.label.equals(downloadStatus)) {
                for (Record c : album.contents) {
                    String status = c.getAttribute(XmlTag.DOWNLOAD_STATUS);
                    if (DownloadStatus.DOWNLOADED.label.equals(status)) {
                        c.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.DONE.label);
                        c.setAttribute(XmlTag.TEMP_PATH, null);
                    }
                }
                album.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.DONE.label);
            }
        }
    }

    /**
     * Returns NO_DOWNLOAD_CONTENTS when there are no entries, or when every album is null or has
     * no records. Otherwise it compares the summed SIZE of DONE records with the free space.
     */
    private ErrorCode checkDiskSpace() {
        if (0 == downloadManager.entries.size()) {
            return ErrorCode.NO_DOWNLOAD_CONTENTS;
        }

        // Reset before counting so that a repeated run does not add to the previous total; every
        // record is counted, whatever its status.
        downloadManager.pendingCount = 0;
        long bytesToDownload = 0;
        for (Map.Entry<String, Album> entry : downloadManager.entries.entrySet()) {
            Album album = entry.getValue();
            if (null == album) continue;
            List<Record> contents = album.contents;
            downloadManager.pendingCount += contents.size();
            for (Record c : contents) {
                if (DownloadStatus.DONE.label.equals(
                        c.getAttribute(XmlTag.DOWNLOAD_STATUS))) {
                    String size = c.getAttribute(XmlTag.SIZE);
                    try {
                        // A missing SIZE, text that is not numeric, or a value outside int range
                        // all throw NumberFormatException. The check then ends with
                        // UNEXPECTED_ERROR. Example: DONE sizes 1000 and 2500 give 3500 bytes
                        // needed.
                        bytesToDownload += Integer.parseInt(size);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return ErrorCode.UNEXPECTED_ERROR;
                    }
                }
            }
        }
        if (0 == downloadManager.pendingCount) {
            return ErrorCode.NO_DOWNLOAD_CONTENTS;
        }

        // Free space is measured on the data directory's file system, not the storage the files
        // are moved into.
        long bytesFree = MediaUtils.getAvailableBytes(Environment.getDataDirectory().getPath());
        if (bytesToDownload > bytesFree) {
            return ErrorCode.ERROR_DISK_FULL;
        }
        return ErrorCode.NO_ERROR;
    }

    @Override
    public final void run() {
        ErrorCode error = checkDiskSpace();
        if (ErrorCode.NO_ERROR != error) {
            if (null != downloadManager.listener) {
                downloadManager.listener.onResult(error);
            }
            return;
        }

        for (Map.Entry<String, Album> entry : downloadManager.entries.entrySet()) {
            if (null != downloadManager.listener) {
                // Fires once per entry, before the cancel check, including for null albums that
                // are then skipped.
                downloadManager.listener.onProgress();
            }

            if (checkCancelled()) {
                resetDownloading();
                if (null != downloadManager.listener) {
                    downloadManager.listener.onResult(ErrorCode.CANCELED);
                }
                return;
            }
            Album album = entry.getValue();
            if (null == album) continue;
            ErrorCode downloadError = downloadItems(album);

            // Checked before downloadError, so a cancel during downloadItems is reported as
            // CANCELED rather than as the error it returned.
            if (checkCancelled()) {
                resetDownloading();
                if (null != downloadManager.listener) {
                    downloadManager.listener.onResult(ErrorCode.CANCELED);
                }
                return;
            }

            if (ErrorCode.NO_ERROR != downloadError) {
                if (null != downloadManager.listener) {
                    downloadManager.listener.onResult(downloadError);
                }
                return;
            }
            boolean saveSuccess = true;
            for (Record c : album.contents) {
                if (checkCancelled()) {
                    // The reset leaves the album unsaved, so the status change below reports the outcome.
                    resetDownloading();
                    break;
                }
                if (null == c) continue;
                if (DownloadStatus.DOWNLOADED.label.equals(
                        c.getAttribute(XmlTag.DOWNLOAD_STATUS))) {
                    String tempPath = c.getAttribute(XmlTag.TEMP_PATH);
                    String uuid = c.getAttribute(XmlTag.UUID);
                    // A record without TEMP_PATH or UUID is skipped without clearing saveSuccess,
                    // so it stays DOWNLOADED and does not stop the album from being marked saved.
                    if (null == tempPath || null == uuid) {
                        continue;
                    }
                    // A rejected name sends the record back to DONE and keeps the album from being
                    // SAVED, so markSaveStatus will fail for this album.
                    if (!isPlainFileName(uuid)) {
                        saveSuccess = false;
                        c.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.DONE.label);
                        continue;
                    }
                    // The target is the uuid under AppStorage.getPath2(0), passed through
                    // FileUtils.resolveUniquePath before the move.
                    String uniquePath = FileUtils.resolveUniquePath(
                            AppStorage.getPath2(0)
                                    + File.separator
                                    + uuid);

                    // moveFile returns null on failure; that record returns to DONE for a later
                    // attempt.
                    String path = FileUtils.moveFile(tempPath, uniquePath);
                    if (null == path) {
                        saveSuccess = false;
                        c.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.DONE.label);
                        continue;
                    }

                    // MediaStore registration happens only when the manager has a context, and a
                    // null uri from insert does not make the record fail.
                    if (downloadManager.context != null) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, path);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        Uri uri = downloadManager.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            downloadManager.context.getContentResolver().notifyChange(uri, null);
                        }
                    }

                    c.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.SAVED.label);
                }
            }
            // The album counts as saved only when every file was moved.
            if (saveSuccess && DownloadStatus.DOWNLOADED.label.equals(
                    album.getAttribute(XmlTag.DOWNLOAD_STATUS))) {
                album.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.SAVED.label);
            }
            // Any save failure or cancel leaves the album unsaved, so the run stops here with
            // STATUS_CHANGER_ERROR and the remaining albums are not processed.
            error = markSaveStatus(album);
            if (ErrorCode.NO_ERROR != error) {
                if (null != downloadManager.listener) {
                    downloadManager.listener.onResult(error);
                }
                return;
            }
            // 完了時
            for (Record c : album.contents) {
                // The local COMPLETED status is set only after the server has accepted the status
                // change.
                c.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.COMPLETED.label);
            }
            album.setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.COMPLETED.label);

            if (null != downloadManager.listener) {
                downloadManager.listener.onItemCompleted();
            }
        }

        // Reached only when every entry has been processed without an early return.
        if (null != downloadManager.listener) {
            downloadManager.listener.onResult(ErrorCode.NO_ERROR);
        }
    }
}
