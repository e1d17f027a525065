/*
 * Sends one asset's space reservation. A non-null errorCode is forwarded to the ErrorCallback
 * listener. Otherwise the Long value goes into the reserveSpaceUrl GET, and UploadResponseCallback
 * handles the reply, reading asset, upload, manager and listener back from this object.
 */
package jp.co.fenrovex.ic.connectstation;

import java.net.URL;

final class UploadUrlCallback implements ItemCallback {

    final AssetTransferManager manager;
    final int index;
    final MediaItem asset;
    final ConnectSession upload;
    final ErrorCallback listener;

    UploadUrlCallback(AssetTransferManager mgr, ErrorCallback callback, int value,
            ConnectSession session, MediaItem item) {
        manager = mgr;
        listener = callback;
        index = value;
        upload = session;
        asset = item;
    }

    @Override
    public final void onResult(TransferStatus errorCode, Long value) {
        do {
            if (errorCode != null) {
                listener.onError(errorCode);
                break;
            }
            // value must be non-null whenever errorCode is null, since toString is called on it.
            final URL url = upload.urlBuilder.reserveSpaceUrl(value.toString());
            HttpRequestQueue.getInstance().enqueue(url, "GET", new UploadResponseCallback(this));
        } while (false);
    }
}
