/*
 * Wraps one media file for upload. The constructor runs prepare, which checks the file and derives
 * the upload file name, extension, MIME type, size, media kind and content hash, then copies the
 * file into chunk files through splitFile. prepare's outcome ("FINE", "ERROR", "ERROR_DISK_FULL"
 * or "CANCEL") is kept in displayName. The chunk paths it collects are what MultipartBody reads,
 * one part per request. setUploadName relies on the extension that prepare set.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.MediaItem;
import jp.co.fenrovex.ic.connectstation.MediaType;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;
import jp.co.fenrovex.ic.connectstation.util.FileUtils;
import jp.co.fenrovex.ic.connectstation.util.StringPair;

public final class ContentItem {

    public final MediaItem source;

    /**
     * Content key from FileKeys.fileKey, also written as this item's uuid in the album XML.
     */
    public String hash;
    public long size;
    public String mimeType;
    public String fileName;
    public jp.co.fenrovex.ic.connectstation.cig.session.MediaType mediaType;
    String displayName;
    public String uploadName;
    String token;
    public boolean inProgress;
    ReuseFlag reuse;
    boolean pending;
    boolean excluded;

    private String extension;
    /**
     * Absolute paths of the chunk files in order; null until the first chunk succeeds, and reset
     * to null when any chunk fails.
     */
    List chunkPaths;
    private long duration;

    public ContentItem(final MediaItem source) {
        this.pending = false;
        this.excluded = false;
        this.source = source;
        this.uploadName = null;
        this.token = null;
        this.inProgress = false;
        this.reuse = ReuseFlag.NO;
        // "FINE" only when every check and the split succeed; otherwise the failing status.
        this.displayName = this.prepare(this.source);
    }

    private String prepare(final MediaItem mediaItem) {
        final String filePath = mediaItem.filePath;
        if (filePath == null || filePath.isEmpty()) {
            return "ERROR";
        }
        final File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            this.fileName = file.getName();
            // Images whose name doesn't end in ".jpg" are renamed to .jpg, and the check is
            // case-sensitive. For example "photo.png" and "PHOTO.JPG" become "photo.jpg" and
            // "PHOTO.jpg", and "a.b.png" becomes "a.b.jpg". A name whose only dot is its first
            // character keeps its text, so ".png" becomes ".png.jpg".
            if (MediaType.IMAGE.equals(mediaItem.mediaType) && !this.fileName.endsWith(".jpg")) {
                if (this.fileName.indexOf(".") > 0) {
                    this.fileName = this.fileName.substring(0, this.fileName.lastIndexOf("."));
                }
                if (this.fileName.equals("")) {
                    this.fileName = "image";
                }
                this.fileName += ".jpg";
            }
            // The extension is the text after the last dot, lowercased. A name with no dot, a name
            // ending in a dot, or an extension MimeTypeMap doesn't know all fail.
            final int lastIndex = this.fileName.lastIndexOf(".");
            if (lastIndex < 0) {
                return "ERROR";
            }
            final String substring = this.fileName.substring(lastIndex + 1);
            if (substring.isEmpty()) {
                return "ERROR";
            }
            this.extension = substring.toLowerCase();
            this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.extension);
            if (this.mimeType == null) {
                return "ERROR";
            }
            // Empty files are rejected, so size is positive whenever preparation gets past this
            // point.
            this.size = file.length();
            if (this.size <= 0L) {
                return "ERROR";
            }
            // Only IMAGE and VIDEO map to upload media kinds (IMAGE and MOVIE); any other source
            // type clears mediaType and fails.
            switch (mediaItem.mediaType) {
                case IMAGE: {
                    this.mediaType = jp.co.fenrovex.ic.connectstation.cig.session.MediaType.IMAGE;
                    break;
                }
                case VIDEO: {
                    this.mediaType = jp.co.fenrovex.ic.connectstation.cig.session.MediaType.MOVIE;
                    break;
                }
                default: {
                    this.mediaType = null;
                    return "ERROR";
                }
            }
            switch (mediaType) {
                case MOVIE: {
                    this.duration = mediaItem.fileSize;
                    break;
                }
                default: {
                    this.duration = 0L;
                    break;
                }
            }
            // A null or empty key from FileKeys counts as failure.
            this.hash = FileKeys.fileKey(file, this.fileName, this.size);
            if (this.hash == null || this.hash.isEmpty()) {
                return "ERROR";
            }
            // Chunks go into the directory from AppStorage.getPath2(4) under the item's file name;
            // splitFile gives each part its own unique path.
            final String sharedFilePath = AppStorage.getPath2(4) + File.separator + this.fileName;
            // The first pair that isn't FINE with a path stops preparation, drops the paths
            // collected so far, and returns that pair's status, for example ERROR_DISK_FULL.
            for (final StringPair pair : (List<StringPair>) splitFile(file.getPath(), sharedFilePath)) {
                final String first = pair.first;
                final String second = pair.second;
                if (!"FINE".equals(first) || second == null || second.isEmpty()) {
                    this.chunkPaths = null;
                    return first;
                }
                if (this.chunkPaths == null) {
                    this.chunkPaths = new ArrayList();
                }
                this.chunkPaths.add(pair.second);
            }
            final String path2 = AppStorage.getPath2(5);
            if (this.extension.equals(".mp4") && filePath.startsWith(path2)) {
                final File file2 = new File(path2);
                if (file2.isFile() && file2.exists()) {
                    file2.delete();
                }
            }
            return "FINE";
        }
        return "ERROR";
    }

    // Copies the source file into parts of at most 50 MiB; on failure or cancel the parts are removed.
    private static synchronized List splitFile(final String srcPath, final String destPath) {
        List list = new ArrayList(1);
        if (srcPath == null || srcPath.isEmpty()) {
            list.add(new StringPair("ERROR", null));
            return list;
        }
        if (destPath == null || destPath.isEmpty()) {
            list.add(new StringPair("ERROR", null));
            return list;
        }
        final File file = new File(srcPath);
        if (!file.exists()) {
            return list;
        }
        // The target directory must have more usable space than the whole source file, because all
        // the parts together equal its size.
        if (new File(destPath).getParentFile().getUsableSpace() <= file.length()) {
            list = new ArrayList(1);
            list.add(new StringPair("ERROR_DISK_FULL", null));
            return list;
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        long copied = 0L;
        final List<StringPair> parts = new ArrayList<StringPair>();
        boolean failed = false;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            final long length = file.length();
            // For example, a 120 MiB file yields parts of 50, 50 and 20 MiB, each at a fresh path
            // from FileUtils.resolveUniquePath.
            while (copied < length) {
                final String partPath = FileUtils.resolveUniquePath(destPath);
                if (partPath == null || partPath.isEmpty()) {
                    failed = true;
                    break;
                }
                final File partFile = new File(partPath);
                out = new BufferedOutputStream(new FileOutputStream(partFile));
                final long partSize = Math.min(length - copied, 52428800L);
                long written = 0L;
                boolean stop = false;
                int read;
                for (; written < partSize; written += (long) read) {
                    // The stop flag is checked before every read, so a cancel takes effect within
                    // about 1 KiB of copying.
                    if (SyncWorker.isStopped()) {
                        failed = true;
                        stop = true;
                        break;
                    }
                    // The buffer is never larger than what remains of the current part, so a read
                    // cannot spill past the 50 MiB boundary into the wrong part.
                    final byte[] buffer = new byte[Math.min((int) (partSize - written), 1024)];
                    read = in.read(buffer);
                    // An early end of stream stops the copy; the part written so far is still kept
                    // as FINE.
                    if (read == -1) {
                        stop = true;
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.close();
                out = null;
                copied += written;
                parts.add(new StringPair("FINE", partFile.getAbsolutePath()));
                if (stop) {
                    break;
                }
            }
        }
        catch (Throwable ex) {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                }
                catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ignored) {
                }
            }
            for (final StringPair part : parts) {
                FileUtils.deleteFile(part.second);
            }
            if (SyncWorker.isStopped()) {
                list.add(new StringPair("CANCEL", null));
            }
            else {
                list.add(new StringPair("ERROR", null));
            }
            return list;
        }
        try {
            in.close();
        }
        catch (IOException ignored) {
        }
        // A missing part path or a cancel leaves failed set. The finished parts are then deleted
        // and a single CANCEL or ERROR pair is returned in their place.
        if (failed) {
            for (final StringPair part : parts) {
                FileUtils.deleteFile(part.second);
            }
            if (SyncWorker.isStopped()) {
                list.add(new StringPair("CANCEL", null));
            }
            else {
                list.add(new StringPair("ERROR", null));
            }
            return list;
        }
        return parts;
    }

    /**
     * Zero when no chunks were recorded; MultipartBody and UploadClient treat a count above one as
     * a multipart upload.
     */
    public final int getChunkCount() {
        return (this.chunkPaths == null) ? 0 : this.chunkPaths.size();
    }

    /**
     * For example, album id "A" with extension "jpg" gives "A.jpg".
     */
    public final void setUploadName(final String s) {
        this.uploadName = s + "." + this.extension;
    }
}
