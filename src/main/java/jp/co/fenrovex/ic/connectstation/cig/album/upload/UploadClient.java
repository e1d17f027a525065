/*
 * Sends upload requests over an Apache HTTP client created with the session's access id and
 * password. uploadAlbum posts the album's XML manifest and uploadContent posts one chunk of a
 * content item, both as multipart bodies with a fresh random boundary. sendRequest issues a plain
 * GET or POST built from an ApiRequest. Each call reads the whole response as text and turns it
 * and the HTTP status into an UploadResult. On an IOException the body stays null and the status
 * stays RESULT_NULL.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Set;

import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.session.ResponseStatus;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.session.http.HttpSupport;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

final class UploadClient {
    final DefaultHttpClient httpClient;
    
    UploadClient() {
        this.httpClient = HttpSupport.createClient("upload.example", ShareManager.getInstance().session.accessId, ShareManager.getInstance().session.password);

        HttpSupport.configureClient(this.httpClient);
    }
    
    /**
     * Draws 40 characters, each uniformly from a 63-character set of digits, letters and
     * underscore, so every request gets its own boundary.
     */
    private static String randomBoundary() {
        final Random random = new Random();
        String s = "";
        for (int i = 0; i < 40; ++i) {
            final int nextInt = random.nextInt("1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_".length());
            s = s + "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_".substring(nextInt, nextInt + 1);
        }
        return s;
    }
    
    /**
     * The Content-Type header carries the boundary in quotes, while body lines use it bare after
     * "--". User-Agent falls back to a fixed template when no device name is set, and Connection:
     * Close asks the server to drop the connection after each response.
     */
    private static void setCommonHeaders(final HttpUriRequest httpUriRequest, final String s) {
        httpUriRequest.setHeader("Host", "upload.example");
        String ua = AppInfo.getInstance().deviceName;
        if (ua == null) {
            ua = "ConnectStationMobile/[AppVer](ACME;Android/[OsVer])";
        }
        httpUriRequest.setHeader("User-Agent", ua);
        httpUriRequest.setHeader("Connection", "Close");
        httpUriRequest.addHeader("Content-Type", "multipart/form-data; boundary=\"" + s + "\"");
    }

    /**
     * The method is POST only when request.path equals "POST", and then request.host becomes the
     * string body; anything else is sent as a GET with no body. Every entry of request.params is
     * set as a header, replacing any earlier header of the same name.
     */
    final UploadResult sendRequest(final ApiRequest request) {
        final String string = request.url.toString();
        final String method = request.path;
        String s = null;
        int status = ResponseStatus.RESULT_NULL;

        try {
            HttpUriRequest httpUriRequest;
            if ("POST".equals(method)) {
                httpUriRequest = new HttpPost(string);
                final StringEntity entity = new StringEntity(request.host);
                ((HttpPost)httpUriRequest).setEntity(entity);
            }
            else {
                httpUriRequest = new HttpGet(string);
            }

            for (final String str : (Set<String>) request.params.keySet()) {
                httpUriRequest.setHeader(str, (String) request.params.get(str));
                final StringBuilder sb = new StringBuilder();
                sb.append("header : [Key]=").append(str);
                sb.append(", value=").append((String) request.params.get(str));
            }

            final StringBuilder sb2 = new StringBuilder();
            sb2.append("body : value=").append(request.host);

            final HttpResponse httpResponse = this.httpClient.execute(httpUriRequest);
            // The response is decoded with the platform default charset and read one character at
            // a time until end of stream.
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

            final StringBuilder sb3 = new StringBuilder();
            while (true) {
                final int read = bufferedReader.read();
                if (read == -1) {
                    break;
                }
                sb3.append((char)read);
            }

            s = sb3.toString();
            // ResponseStatus.fromHttpStatus receives both the body text and the HTTP code.
            status = ResponseStatus.fromHttpStatus(s, httpResponse.getStatusLine().getStatusCode());
            new StringBuilder("httpResponseStatus = ").append(httpResponse.getStatusLine().toString());

        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return new UploadResult(s, status);
    }
    
    /**
     * Uses the same form layout as MultipartBody, but token_1 is album.uploadName and file_1 is
     * the XML manifest, named albumId.xml with type text/xml. With reuse YES only the three text
     * fields are sent.
     */
    final UploadResult uploadAlbum(final AlbumUpload album) {
        int status = ResponseStatus.RESULT_NULL;
        String s = null;
        try {
            final HttpPost httpPost = new HttpPost(DrsRequestBuilder.serviceBase("https://upload.example") + "/api.contents.uploader");
            final String randomBoundary = randomBoundary();
            setCommonHeaders(httpPost, randomBoundary);
            final String boundaryLine = "--" + randomBoundary + "\r\n";
            final String closingLine = "--" + randomBoundary + "--\r\n";

            final StringBuilder sb = new StringBuilder();
            sb.append(boundaryLine);
            sb.append("Content-Disposition: form-data; name=\"if_ver\"\r\n");
            sb.append("\r\n");
            sb.append("1.0\r\n");
            sb.append(boundaryLine);
            final ReuseFlag reuse = album.reuse;
            sb.append("Content-Disposition: form-data; name=\"reuse_1\"\r\n");
            sb.append("\r\n");
            sb.append(reuse.code).append("\r\n");
            sb.append(boundaryLine);
            sb.append("Content-Disposition: form-data; name=\"token_1\"\r\n");
            sb.append("\r\n");
            sb.append(album.uploadName).append("\r\n");
            if (reuse == ReuseFlag.NO) {
                sb.append(boundaryLine);
                sb.append("Content-Disposition: form-data; name=\"file_1\"; filename=\"").append(album.getFileName()).append("\"\r\n");
                sb.append("Content-Type: text/xml\r\n");
                sb.append("\r\n");
                sb.append(album.getXml());

                final StringBuilder sb2 = new StringBuilder();
                sb2.append("body : FileData=").append(album.getXml());

                sb.append("\r\n");
            }
            sb.append(closingLine);

            // The whole body is encoded with the platform default charset by getBytes.
            final ByteArrayEntity entity = new ByteArrayEntity(sb.toString().getBytes());
            httpPost.setEntity(entity);
            final HttpResponse httpResponse = this.httpClient.execute(httpPost);
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            final StringBuilder sb3 = new StringBuilder();
            while (true) {
                final int read = bufferedReader.read();
                if (read == -1) {
                    break;
                }
                sb3.append((char)read);
            }
            s = sb3.toString();
            status = ResponseStatus.fromHttpStatus(s, httpResponse.getStatusLine().getStatusCode());
            final StringBuilder sb4 = new StringBuilder();
            sb4.append("httpResponseStatus = ").append(httpResponse.getStatusLine().toString());
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return new UploadResult(s, status);
    }
    
    final UploadResult uploadContent(final ContentItem item, final int partIndex) {
        // Items with more than one chunk go to the multipart uploader endpoint, one call per
        // partIndex; single-chunk items use the plain uploader.
        final boolean multipart = item.getChunkCount() > 1;
        final String url = DrsRequestBuilder.serviceBase("https://upload.example") + (multipart ? "/api.contents.multipart-uploader" : "/api.contents.uploader");
        int status = ResponseStatus.RESULT_NULL;
        String s = null;
        try {
            final HttpPost httpPost = new HttpPost(url);
            final String randomBoundary = randomBoundary();
            setCommonHeaders(httpPost, randomBoundary);
            final byte[] buildBody = MultipartBody.buildBody(item, partIndex, randomBoundary);
            // A null body means the chunk couldn't be read, so the method returns RESULT_NULL
            // without sending anything.
            if (buildBody == null) {
                return new UploadResult(s, status);
            }

            final ByteArrayEntity entity = new ByteArrayEntity(buildBody);
            httpPost.setEntity(entity);

            final HttpResponse httpResponse = this.httpClient.execute(httpPost);
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            final StringBuilder sb = new StringBuilder();
            while (true) {
                final int read = bufferedReader.read();
                if (read == -1) {
                    break;
                }
                sb.append((char)read);
            }
            s = sb.toString();
            status = ResponseStatus.fromHttpStatus(s, httpResponse.getStatusLine().getStatusCode());
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("httpResponseStatus = ").append(httpResponse.getStatusLine().toString());

        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return new UploadResult(s, status);
    }
}
