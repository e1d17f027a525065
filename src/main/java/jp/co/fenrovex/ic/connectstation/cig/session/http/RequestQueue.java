package jp.co.fenrovex.ic.connectstation.cig.session.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.session.ResponseStatus;

/**
 * Sends ApiRequests in the background. Requests run side by side, each on its own worker thread,
 * and the callback is called on that worker thread.
 */
public final class RequestQueue {
    private static RequestQueue instance = null;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public final void enqueue(final ApiRequest request, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(request, callback);
            }
        });
    }

    /**
     * Opens the connection for the request: path holds the method, params the headers and host the
     * form body.
     */
    public static HttpURLConnection open(ApiRequest request) throws IOException {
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

    /** Sends the request on the calling thread and hands the body and its ResponseStatus code to the callback. */
    public static void send(ApiRequest request, ResponseCallback callback) {
        String body = null;
        int httpStatus = 0;
        HttpURLConnection connection = null;
        try {
            connection = open(request);
            httpStatus = connection.getResponseCode();
            InputStream in = httpStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[8192];
                for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
            }
            body = buffer.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (callback != null) {
            callback.onResponse(body, ResponseStatus.fromHttpStatus(body, httpStatus));
        }
    }
}
