package jp.co.fenrovex.ic.connectstation;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Validates a local media file before it is uploaded.
 */
final class FileValidationTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * Owning transfer manager.
     */
    final AssetTransferManager manager;

    /**
     * Media item being validated.
     */
    private MediaItem item;

    /**
     * Listener notified with the validation result.
     */
    private ItemResultCallback listener;

    /**
     * Size of the file when valid.
     */
    private Long size = null;

    /**
     * File backing the item.
     */
    private File file = null;

    /**
     * Creates the validation task.
     *
     * @param manager owner transfer manager
     * @param item item to validate
     * @param listener listener receiving the status
     */
    FileValidationTask(AssetTransferManager manager, MediaItem item, ItemResultCallback listener) {
        super();
        this.manager = manager;
        this.item = item;
        this.listener = listener;
    }

    /**
     * Performs the validation logic in the background.
     *
     * @param params unused parameters
     * @return {@code true} when the file should be uploaded
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        // Checks run cheapest first: the hidden flag, then the name, the allowed directories and
        // finally decoding. The first failure returns false.
        File file = new File(this.item.filePath);
        if (file.isHidden()) {
            // Hidden files are not considered valid uploads.
            return false;
        }

        // Validate file extension.
        if (!(MediaUtils.isJpegFileName(this.item.filePath) || MediaUtils.isMp4FileName(this.item.filePath))) {
            // Unsupported file type.
            return false;
        }

        // Ensure the file is within one of the allowed directories.
        ArrayList<String> downloadPaths = this.manager.getDownloadedItems();
        // Null entries are skipped. Locale.ENGLISH keeps lowercasing independent of the device
        // locale; for example, a Turkish locale changes how "I" lowercases.
        ArrayList<String> normalized = new ArrayList<String>();
        for (String path : downloadPaths) {
            if (path != null) {
                normalized.add(path.toLowerCase(Locale.ENGLISH));
            }
        }

        String filePath = file.toString();
        if (filePath != null) {
            filePath = filePath.toLowerCase(Locale.ENGLISH);
        }

        boolean matched = false;
        if (filePath != null) {
            for (String path : normalized) {
                // This is a plain prefix test. An entry "/a/dcim" also matches "/a/dcim2/x.jpg".
                if (filePath.startsWith(path)) {
                    matched = true;
                    break;
                }
            }
        }
        if (!matched) {
            return false;
        }

        // File-type specific validation.
        if (MediaType.IMAGE.equals(this.item.mediaType)) {
            try {
                // Fails for files whose EXIF data cannot be read.
                new ExifInterface(this.item.filePath);
                int width;
                int height;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills in only width and height, without allocating pixel
                // memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                width = options.outWidth;
                height = options.outHeight;
                if (width > AssetTransferManager.PORT_NUMBER || height > AssetTransferManager.PORT_NUMBER) {
                    // Images above the size limit are not supported.
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        } else if (MediaType.VIDEO.equals(this.item.mediaType)) {
            MediaMetadataRetriever metadata = null;
            // A setDataSource failure marks the video invalid. release runs on both paths, so the
            // retriever is always freed.
            boolean invalid = false;
            try {
                metadata = new MediaMetadataRetriever();
                metadata.setDataSource(this.item.filePath);
            } catch (Exception ex) {
                ex.printStackTrace();
                invalid = true;
            } finally {
                if (metadata != null) {
                    try { metadata.release(); } catch (java.io.IOException e) { }
                }
            }

            if (invalid) {
                // Video metadata could not be parsed.
                return false;
            }
        }
        // size is set only when every check passed, so rejected files report a null size.
        this.size = file.length();
        return true;
    }

    @Override
    /**
     * Reports the validation result to the owning manager.
     */
    protected void onPostExecute(Boolean fileValidAndUnique) {
        if (null != this.listener) {
            // true maps to a null status and false to UploadNotSupport.
            this.listener.onItemResult(fileValidAndUnique.booleanValue() ? null : TransferStatus.UploadNotSupport, this.size);
        }
        // The active-upload count drops and the next upload starts even when no listener is set.
        this.manager.activeUploads--;
        this.manager.startNextUpload();
    }
}
