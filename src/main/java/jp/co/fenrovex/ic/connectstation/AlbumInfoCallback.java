/*
 * Fills the album name and comment fields of EditActivity from a station JSON reply, or shows
 * EditError.LOAD_FAILED when the reply is null, cannot be parsed, or carries a rejected result
 * code.
 */
package jp.co.fenrovex.ic.connectstation;

import android.widget.EditText;

import java.util.Map;

// for アルバム属性取得
final class AlbumInfoCallback implements ResponseCallback {

    final EditActivity activity;
    final EditText albumNameView, albumCommentView;

    AlbumInfoCallback(EditActivity view, EditText name, EditText comment) {
        activity = view;
        albumNameView = name;
        albumCommentView = comment;
    }

    @Override
    public final void onResponse(String value) {
        // do/while(false) works as a breakable block: each failed check shows the error once and
        // breaks, so the fields are filled only when every check passes.
        do {
            if (value == null) {
                activity.showError(EditError.LOAD_FAILED);
                break;
            }
            Map<String, Object> parsed = StationJsonParser.parseAlbumNameAndComment(value);
            if (parsed == null) {
                activity.showError(EditError.LOAD_FAILED);
                break;
            }
            Integer res = (Integer)parsed.get("res");
            // Result codes 1000 and 3002 are both accepted. For example, 3002 fills the fields,
            // while 1004 or a missing res shows LOAD_FAILED.
            if ((res == null) || (!res.equals(1000) && !res.equals(3002))) {
                activity.showError(EditError.LOAD_FAILED);
                break;
            }
            albumNameView.setText(parsed.get("albmName").toString());
            albumCommentView.setText(parsed.get("albmCmnt").toString());
            // The fields are enabled only after both texts are set.
            albumNameView.setEnabled(true);
            albumCommentView.setEnabled(true);
        } while (false);
    }
}
