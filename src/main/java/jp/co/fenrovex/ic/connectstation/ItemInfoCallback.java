/*
 * Loads one content item's name into EditActivity's name field. A non-null reply parsed by
 * parseItemInfo with res 1000 or 3002 puts the item's url value into the field and enables it;
 * anything else shows EditError.LOAD_FAILED.
 */
package jp.co.fenrovex.ic.connectstation;

import android.widget.EditText;

import java.util.Map;

// for コンテンツ属性取得（一覧構造単体）
final class ItemInfoCallback implements ResponseCallback {

    final EditActivity activity;
    final EditText nameView;

    ItemInfoCallback(EditActivity view, EditText name) {
        activity = view;
        nameView = name;
    }

    @Override
    public final void onResponse(String value) {
        // Breakable do/while(false) block: the first failed check shows the error and stops,
        // leaving the field untouched.
        do {
            if (value == null) {
                activity.showError(EditError.LOAD_FAILED);
                break;
            }
            Map<String, Object> parsed = StationJsonParser.parseItemInfo(value);
            if (parsed == null) {
                activity.showError(EditError.LOAD_FAILED);
                break;
            }
            Integer res = (Integer)parsed.get("res");
            if ((res == null) || (!res.equals(1000) && !res.equals(3002))) {
                activity.showError(EditError.LOAD_FAILED);
                break;
            }
            ContentItem item = (ContentItem)parsed.get("item");
            nameView.setText(item.url);
            nameView.setEnabled(true);
        } while (false);
    }
}
