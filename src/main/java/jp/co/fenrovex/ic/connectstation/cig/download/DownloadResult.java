package jp.co.fenrovex.ic.connectstation.cig.download;

/**
 * Body (or saved file path) of a download and its ResponseStatus code.
 */
final class DownloadResult {
    String body;
    int statusCode;

    DownloadResult(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }
}
