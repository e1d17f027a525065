/*
 * Uploads one file as a multipart/form-data request on an AsyncTask background thread and reports
 * progress and the response text to a FileUploadListener. Creating the task registers it as
 * owner.uploadTask. upload() writes a part header, streams the file in 1 KB chunks, and then
 * writes the closing boundary and reads the response. Cancellation is checked before connecting
 * and before each chunk; a cancelled run skips the footer and the response. The listener gets
 * exactly one onComplete, from onPostExecute or onCancelled, after which it is dropped;
 * responseBody stays null if the response was never read.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The progress type is Float, holding the fraction of file bytes sent, from 0 to 1.
 */
final class FileUploadTask extends AsyncTask<Void, Float, Void> {
    private HttpURLConnection connection;
    private URL url;
    private String method;
    private FileUploadListener listener;
    private String responseBody;
    private Integer responseCode = null;
    private File file = null;
    private String label = null;
    private String fileName = null;
    private long bytesSent;
    private long fileLength;
    /**
     * Holds the last fraction published, so updates are throttled to steps of at least 1%.
     */
    private float lastProgress = 0f;
    final AssetTransferManager owner;

    private FileUploadTask(AssetTransferManager owner, URL url, String method, File file, String fileName, String label, FileUploadListener listener)
    {
        this.owner = owner;
        this.connection = null;
        this.url = url;
        this.method = method;
        this.file = file;
        this.label = label;
        this.fileName = fileName;
        // A null or empty name falls back to "ConnectStation" in the filename attribute.
        if (this.fileName == null || this.fileName.equals(""))
        {
            this.fileName = "ConnectStation";
        }
        this.listener = listener;
        // Constructing the task also makes it the owner's current upload.
        owner.uploadTask = this;
    }

    // Package-level entry point that delegates to the private constructor.
    FileUploadTask(AssetTransferManager owner, URL url, String method, File file, String fileName, String label, FileUploadListener listener, byte accessMarker)
    {
        this(owner, url, method, file, fileName, label, listener);
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return upload();
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (listener != null)
        {
            // The listener is cleared after the call, so completion is reported only once even if
            // both callbacks ran.
            listener.onComplete(responseBody);
            listener = null;
        }
    }

    @Override
    protected final void onCancelled() {
        if (listener != null)
        {
            // A cancelled upload still completes the listener, usually with a null body, because
            // the response is read only for finished uploads.
            listener.onComplete(responseBody);
            listener = null;
        }
    }

    @Override
    protected final void onProgressUpdate(Float... values) {
        if (listener != null)
        {
            // values[0] is bytesSent divided by fileLength.
            listener.onProgress(values[0]);
        }
    }

    private Void upload() {
        BufferedInputStream fileStream = null;
        InputStream is = null;
        DataOutputStream dos = null;
        try
        {
            // Cancelling before the start opens no connection.
            if (isCancelled())
            {
                return null;
            }

            // ファイルの読み込み
            fileLength = file.length();

            // This system property affects every HTTP connection in the process, not just this
            // one.
            System.setProperty("http.keepAlive", "false");

            // HttpURLConnectionのインスタンス生成
            connection = (HttpURLConnection)url.openConnection();
            // リクエストメソッド
            connection.setRequestMethod(method);
            // タイムアウト(ミリ秒)
            connection.setReadTimeout(180000);
            // Reads may wait up to 180 seconds; connecting may take up to 15 seconds.
            connection.setConnectTimeout(15000);

            // リクエストのbodyにデータを書き込むか
            connection.setDoOutput(true);
            // レスポンスボディをとるか
            connection.setDoInput(true);
            // キャッシュを使うか
            connection.setUseCaches(false);

            String boundary = "---------------------------" + "CMSTApp";

            // ヘッダ設定
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);


            String contents = "Content-Disposition: form-data; name=\"filenames\"" + "\r\n";
            contents = contents + "\r\n";
            contents = contents + "TextLabel";
            contents = contents + "\r\n";
            contents = contents + "-----------------------------" + "CMSTApp" + "\r\n";
            contents = contents + "Content-Disposition: form-data; name=\"userfile\";" + "filename=\"" + fileName + "\"" + "\r\n";
            contents = contents + "\r\n";
            String footer = "\r\n" + "--" + boundary + "--" + "\r\n";
            // The declared length must match the bytes written exactly: the part header, the
            // footer, and the whole file.
            long totalSize = contents.getBytes("UTF-8").length + footer.getBytes().length + file.length();

            // Fixed-length streaming sends the body without buffering it all in memory, but the
            // count must match the bytes written.
            connection.setFixedLengthStreamingMode(totalSize);

            connection.connect();

            dos = new DataOutputStream(connection.getOutputStream());

            dos.write(contents.getBytes("UTF-8"));
            dos.flush();

            fileStream = new BufferedInputStream(new FileInputStream(file));

            is = null;

            // With a 500,000-byte file, the fifth chunk brings bytesSent to 5,120, and 5120/500000
            // = 0.0102 ≥ 0.01 triggers a publish, so an update goes out about every 5 KB.
            bytesSent = 0;
            final int upByte = 1024;
            int length;
            byte[] buffer = new byte[upByte];
            while ((length = fileStream.read(buffer)) != -1)
            {
                if (isCancelled())
                {
                    // Stopping here leaves the body partial; the block below then skips the footer
                    // and the response.
                    break;
                }

                dos.write(buffer, 0, length);
                dos.flush();
                bytesSent += length;
                float progress = ((float)bytesSent) / ((float)fileLength);
                if ((progress - lastProgress) >= 0.01)
                {
                    publishProgress(progress);
                    lastProgress = progress;
                }
            }

            dos.flush();

            if (!isCancelled())
            {
                dos.writeBytes(footer);
                dos.flush();

                is = connection.getInputStream();

                // The response is decoded with the platform default charset, one char at a time,
                // until end of stream.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                int c;
                while (true)
                {
                    if ((c = reader.read()) == -1)
                    {
                        break;
                    }
                    sb.append((char) c);
                }
                reader.close();
                responseBody = sb.toString();
            }

            if (connection != null)
            {
                // The status code is read after the body.
                responseCode = connection.getResponseCode();
            }

            dos.close();
        }
        catch (Exception e)
        {
            // some error occurred
            e.printStackTrace();
        }
        finally
        {
            // Each resource is closed separately, and errors on close are ignored, so one failure
            // does not keep the others open; disconnect runs last.
            if (dos != null)
            {
                try
                {
                    dos.flush();
                    dos.close();
                }
                catch (IOException e)
                {
                }
            }
            if (fileStream != null)
            {
                try
                {
                    fileStream.close();
                }
                catch (IOException e)
                {
                }
            }
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
            if (connection != null)
            {
                connection.disconnect();
                connection = null;
            }
        }
        return null;
    }
}
