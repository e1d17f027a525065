/*
 * Finishes EditActivity once the station accepts a content name change. A non-null reply whose
 * parseStatusResult res is 1000 or 3002 stores the new name and returns RESULT_OK; any other reply
 * shows EditError.SAVE_FAILED and leaves the activity open.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

// for コンテンツ属性設定
final class AlbumNameSaveCallback implements ResponseCallback {

    final EditActivity activity;
    final String albumName;

    AlbumNameSaveCallback(EditActivity view, String name) {
        activity = view;
        albumName = name;
    }

    @Override
    public final void onResponse(String value) {
        do {
            if (value == null) {
                activity.showError(EditError.SAVE_FAILED);
                break;
            }
            Map<String, Object> parsed = StationJsonParser.parseStatusResult(value);
            if (parsed == null) {
                activity.showError(EditError.SAVE_FAILED);
                break;
            }
            Integer res = (Integer)parsed.get("res");
            if ((res == null) || (!res.equals(1000) && !res.equals(3002))) {
                activity.showError(EditError.SAVE_FAILED);
                break;
            }
            // The name is written into activity.item.url before finish, so the in-memory item
            // already carries it when the activity closes.
            activity.item.url = albumName;
            // The Intent carries no extras, so callers get only RESULT_OK.
            Intent data = new Intent();
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } while (false);
    }
}
