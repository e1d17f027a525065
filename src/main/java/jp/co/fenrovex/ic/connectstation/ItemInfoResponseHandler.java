/*
 * Completes ContentItem.checkExists: it parses the item-info response and, on success, copies the
 * parsed details into the waiting item before answering true. A null response, a failed parse or a
 * missing "item" entry each answer false and leave the item unchanged.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

final class ItemInfoResponseHandler implements ResponseCallback {

    final ContentItem owner;
    final ItemExistsCallback callback;

    ItemInfoResponseHandler(ContentItem owner, ItemExistsCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response) {
        if (response == null) {
            if (callback != null) callback.onBooleanResult(false);
    return;
}

        ConnectSession baseUrl = owner.getBaseUrl();
        Map parseResult = StationJsonParser.parseItemInfo(response);
        if (parseResult == null) {
            if (callback != null) callback.onBooleanResult(false);
        return;

}
        ContentItem parsedItem = (ContentItem)parseResult.get("item");
        if (parsedItem == null) {
            if (callback != null) callback.onBooleanResult(false);
    return;
}
        // Once resources are copied, a later checkExists answers true without a request, provided
        // the parsed list was not null.
        owner.url = parsedItem.url;
        owner.resources = parsedItem.resources;
        owner.thumbnail = parsedItem.thumbnail;
        owner.type = parsedItem.type;
        owner.dateText = parsedItem.dateText;
        owner.status = parsedItem.status;
        if (callback != null){
            callback.onBooleanResult(true);
        }
    }
}
