package jp.co.fenrovex.ic.connectstation.cig.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.session.ResponseStatus;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;

/**
 * Synchronous requests for the receive side: lists, album descriptors, status changes and files.
 */
final class DownloadClient {

    private static HttpURLConnection send(ApiRequest request) throws IOException {
        // path holds the method, params the headers and host the form body.
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        connection.setRequestMethod(request.path);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        for (Object entry : request.params.entrySet()) {
            Map.Entry header = (Map.Entry) entry;
            connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
        }
        if ("POST".equals(request.path)) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(request.host.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        if (in == null) {
            return;
        }
        byte[] chunk = new byte[8192];
        for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
            out.write(chunk, 0, n);
        }
        in.close();
    }

    static DownloadResult fetchString(ApiRequest request) {
        String body = null;
        int httpStatus = 0;
        HttpURLConnection connection = null;
        try {
            connection = send(request);
            httpStatus = connection.getResponseCode();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(httpStatus < 400 ? connection.getInputStream() : connection.getErrorStream(), buffer);
            body = buffer.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new DownloadResult(body, ResponseStatus.fromHttpStatus(body, httpStatus));
    }

    /**
     * Saves the response under fileName in the download folder; on success body is the file path.
     */
    static DownloadResult downloadToFile(ApiRequest request, String fileName) {
        String body = null;
        int httpStatus = 0;
        HttpURLConnection connection = null;
        try {
            connection = send(request);
            httpStatus = connection.getResponseCode();
            if (httpStatus < 200 || 300 <= httpStatus) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                copy(connection.getErrorStream(), buffer);
                body = buffer.toString("UTF-8");
            } else {
                File file = new File(AppStorage.getPath2(1), fileName);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(connection.getInputStream(), out);
                } finally {
                    out.close();
                }
                body = file.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new DownloadResult(body, ResponseStatus.fromHttpStatus(body, httpStatus));
    }
}
