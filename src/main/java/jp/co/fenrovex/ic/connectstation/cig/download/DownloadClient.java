/*
 * Runs HTTP requests for the receive side and wraps each outcome in a DownloadResult. fetchString
 * passes the request to RequestQueue.send and keeps the body and status its callback reports.
 * downloadToFile opens the connection itself, streams a successful body to a file and an error
 * body into a string, then converts the HTTP status with ResponseStatus.fromHttpStatus.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.session.ResponseStatus;
import jp.co.fenrovex.ic.connectstation.cig.session.http.RequestQueue;
import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;

/**
 * Synchronous requests for the receive side: lists, album descriptors, status changes and files.
 */
final class DownloadClient {

    /**
     * Copies in to out in 8192-byte chunks until read returns -1, then closes in; out is left open
     * for the caller to close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[8192];
        for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
            out.write(chunk, 0, n);
        }
        in.close();
    }

    static DownloadResult fetchString(ApiRequest request) {
        // Starts with a null body and status 0, and the callback fills this same object, so those
        // values remain if no response is delivered.
        final DownloadResult result = new DownloadResult(null, 0);
        RequestQueue.send(request, new ResponseCallback() {
            @Override
            public void onResponse(String body, int statusCode) {
                result.body = body;
                result.statusCode = statusCode;
            }
        });
        return result;
    }

    /**
     * Saves the response under fileName in the download folder; on success body is the file path.
     */
    static DownloadResult downloadToFile(ApiRequest request, String fileName) {
        String body = null;
        int httpStatus = 0;
        HttpURLConnection connection = null;
        try {
            connection = RequestQueue.open(request);
            httpStatus = connection.getResponseCode();
            // Any status outside 200 to 299 takes the error branch, for example 302 or 404, while
            // 200 and 204 are written to the file.
            if (httpStatus < 200 || 300 <= httpStatus) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                InputStream error = connection.getErrorStream();
                // getErrorStream can return null, and then body becomes an empty string.
                if (error != null) {
                    copy(error, buffer);
                }
                body = buffer.toString("UTF-8");
            } else {
                File file = new File(AppStorage.getPath2(1), fileName);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(connection.getInputStream(), out);
                } finally {
                    // Closing in finally releases the file even when copying the response throws.
                    out.close();
                }
                body = file.getPath();
            }
        } catch (IOException e) {
            // An IOException leaves body null, since each assignment comes after its copy, and
            // leaves httpStatus at 0 if open or getResponseCode threw.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new DownloadResult(body, ResponseStatus.fromHttpStatus(body, httpStatus));
    }
}
