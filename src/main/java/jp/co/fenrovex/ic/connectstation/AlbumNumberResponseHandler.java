/*
 * Turns a raw album-count response into the session's totalAlbums and reports success or failure
 * to a LoadResultCallback. The session's fetchingFirmware flag is cleared before any check, so it
 * is reset whatever the outcome.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

final class AlbumNumberResponseHandler implements ResponseCallback {
    final LoadResultCallback callback;
    final ConnectSession device;

    AlbumNumberResponseHandler(ConnectSession device, LoadResultCallback callback) {
        this.device = device;
        this.callback = callback;
    }

    public final void onResponse(String response) {
        this.device.fetchingFirmware = false;
        if (response == null) {
            this.callback.onResult(Boolean.valueOf(false));
            return;
        }
        Map connect_result = StationJsonParser.parseAlbumCount(response);
        if (connect_result == null) {
            this.callback.onResult(Boolean.valueOf(false));
            return;
        }
        // A null response, an unparsable body and a missing "albmNum" key each report false and
        // leave totalAlbums unchanged.
        Long connect_total_albums = (Long) connect_result.get("albmNum");
        if (connect_total_albums == null) {
            this.callback.onResult(Boolean.valueOf(false));
            return;
        }
        this.device.totalAlbums = connect_total_albums.longValue();
        this.callback.onResult(Boolean.valueOf(true));
    }
}
