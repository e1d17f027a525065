package jp.co.fenrovex.ic.connectstation.cig.session.http;

/**
 * Receives the body of a queued request and its ResponseStatus code (not the HTTP status).
 */
public interface ResponseCallback {
    void onResponse(String body, int status);
}
