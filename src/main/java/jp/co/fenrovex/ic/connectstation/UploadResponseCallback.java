/*
 * Reads the station's reply to an upload space reservation. On any failure it reports an error
 * code through the parent UploadUrlCallback's listener. On res 1000 it builds a normalized file
 * name and MIME type and starts a FileUploadTask that POSTs the asset file to the add-item URL,
 * with UploadCheckCallback handling the result.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import java.io.File;
import java.net.URL;
import java.util.Map;

final class UploadResponseCallback implements ResponseCallback {

    final UploadUrlCallback parent;

    UploadResponseCallback(UploadUrlCallback handler) {
        parent = handler;
    }

    @Override
    public final void onResponse(String value) {
        // errorCode is final and set exactly once on every path. The do/while(false) breaks right
        // after each assignment, and null means success.
        final TransferStatus errorCode;
        do {
            if (value != null) {
                final Map<String, Object> parsed = StationJsonParser.parseCountResult(value);
                if (parsed != null) {
                    if (!parsed.get("res").equals(1000)) {
                        // 1004 maps to UploadErrorNoSpace. Any other non-1000 code, a parse
                        // failure, or a null reply maps to ConnectionError.
                        if (parsed.get("res").equals(1004)) {
                            errorCode = TransferStatus.UploadErrorNoSpace;
                            break;
                        }
                        errorCode = TransferStatus.ConnectionError;
                        break;
                    }
                } else {
                    errorCode = TransferStatus.ConnectionError;
                    break;
                }
            } else {
                errorCode = TransferStatus.ConnectionError;
                break;
            }
            errorCode = null;
        } while (false);
        if (errorCode != null) {
            parent.listener.onError(errorCode);
        } else {
            File file = new File(parent.asset.filePath);
            final String name = file.getName();
            String fileName = name;
            final String mimeType;
            if (MediaType.VIDEO.equals(parent.asset.mediaType)) {
                // Video names keep an existing extension: "clip.mov" stays "clip.mov" and "clip"
                // becomes "clip.mp4". A name starting with a dot, such as ".v", becomes ".v.mp4"
                // because indexOf must be above 0.
                if (!name.endsWith(".mp4")) {
                    String ext = ".mp4";
                    if (name.indexOf(".") > 0) {
                        ext = name.substring(name.lastIndexOf("."), name.length());
                        fileName = name.substring(0, name.lastIndexOf("."));
                    }
                    if (fileName.equals("")) {
                        fileName = "video";
                    }
                    fileName += ext;
                }
                // The MIME type depends only on mediaType, not on the final extension.
                mimeType = "video/mp4";
            } else {
                // Image names always end in .jpg: "photo.png" and "photo.JPG" both become
                // "photo.jpg", and an empty name becomes "image.jpg".
                if (!name.endsWith(".jpg")) {
                    if (name.indexOf(".") > 0) {
                        fileName = name.substring(0, name.lastIndexOf("."));
                    }
                    if (fileName.equals("")) {
                        fileName = "image";
                    }
                    fileName += ".jpg";
                }
                mimeType = "image/jpeg";
            }
            final URL url = parent.upload.urlBuilder.addItemUrl(fileName, "0");
            final FileUploadTask uploadTask = new FileUploadTask(parent.manager, url, "POST", file, fileName, mimeType, new UploadCheckCallback(this), (byte) 0);
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        }
        
    }
}
