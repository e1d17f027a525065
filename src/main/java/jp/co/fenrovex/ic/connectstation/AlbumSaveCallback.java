/*
 * Completes an album name-and-comment save for EditActivity. A non-null reply parsed by
 * parseOpResult with res 1000 or 3002 copies both values into activity.album and finishes with
 * RESULT_OK; any other outcome shows EditError.SAVE_FAILED.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

// for アルバム属性設定
final class AlbumSaveCallback implements ResponseCallback {

    final EditActivity activity;
    final String albumName, albumComment;

    AlbumSaveCallback(EditActivity view, String name, String comment) {
        activity = view;
        albumName = name;
        albumComment = comment;
    }

    @Override
    public final void onResponse(String value) {
        // The labelled block lets each failed check break out after showing the error once, so
        // activity.album changes only on success.
        result: {
            if (value == null) {
                activity.showError(EditError.SAVE_FAILED);
                break result;
            }
            Map<String, Object> parsed = StationJsonParser.parseOpResult(value);
            if (parsed == null) {
                activity.showError(EditError.SAVE_FAILED);
                break result;
            }
            Integer res = (Integer)parsed.get("res");
            if ((res == null) || (!res.equals(1000) && !res.equals(3002))) {
                activity.showError(EditError.SAVE_FAILED);
                break result;
            }
            activity.album.name = albumName;
            activity.album.comment = albumComment;
            // The empty Intent carries no extras; the caller sees only RESULT_OK.
            Intent data = new Intent();
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
