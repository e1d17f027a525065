/*
 * Upload callbacks: onProgress receives progress as a Float, and onComplete receives the response
 * body.
 */
package jp.co.fenrovex.ic.connectstation;

interface FileUploadListener {
    void onComplete(String responseBody);
    void onProgress(Float progress);
}
