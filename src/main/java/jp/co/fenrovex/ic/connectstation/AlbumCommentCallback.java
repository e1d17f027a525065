/*
 * Fills in an album's comment from a station response and then notifies the listener. A null
 * response or a failed parse leaves album.comment unchanged, and each of the three paths calls
 * onComplete once.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

final class AlbumCommentCallback implements ResponseCallback {
    final Album album;
    final AlbumCommentListener callback;
    final ConnectSession station;

    AlbumCommentCallback(Album album2, AlbumCommentListener voidCallback2, ConnectSession connectSession) {
        this.album = album2;
        this.callback = voidCallback2;
        this.station = connectSession;
    }

    public final void onResponse(String response) {
        if (response == null) {
            Boolean.valueOf(false);
            this.callback.onComplete();
            return;
        }
        Map<String, String> info = StationJsonParser.parseAlbumNameAndComment(response);
        if (info == null) {
            Boolean.valueOf(false);
            this.callback.onComplete();
            return;
        }
        // Only the albmCmnt entry is used. If the parsed map lacks it, Map.get returns null and
        // the comment becomes null.
        this.album.comment = info.get("albmCmnt");
        Boolean.valueOf(true);
        this.callback.onComplete();
    }
}
