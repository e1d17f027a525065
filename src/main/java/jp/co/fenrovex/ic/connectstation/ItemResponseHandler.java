/*
 * Handles one page of item thumbnail data for an Album. A null response is retried a limited
 * number of times. A parsed page has its fields copied onto the existing items starting at offset,
 * and the updated items with their absolute positions go to Album.handleLoadedItems. A parse
 * failure or a missing list clears the album's busy flag and dispatches a failed load.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ItemResponseHandler implements ResponseCallback {
    final Album owner;
    final int offset;
    final List items;

    ItemResponseHandler(final Album owner, final int offset, final List items) {
        this.owner = owner;
        this.offset = offset;
        this.items = items;
    }

    @Override
    public void onResponse(final String s) {
        if (s == null) {
            new StringBuilder("Failed to get item thumbnail request, retry count ").append(this.owner.requestId);
            // requestId is compared before it is incremented, so values 0, 1 and 2 each trigger
            // another fetchItemPage, while a null response at value 3 ends the load as failed.
            if (this.owner.requestId++ < 3) {
                this.owner.fetchItemPage();
            }
            else {
                this.owner.busy = false;
                this.owner.dispatchLoadResult(false);
            }
        }
        else {
            this.owner.getContext();
            final Map itemThumbnailsDetailed = StationJsonParser.parseItemThumbnailsDetailed(s);
            // A failed parse, or a result without an "items" list, ends the load as failed.
            if (itemThumbnailsDetailed == null) {
                this.owner.busy = false;
                this.owner.dispatchLoadResult(false);
            }
            else {
                final List<ContentItem> list = (List<ContentItem>)itemThumbnailsDetailed.get("items");
                if (list == null) {
                    this.owner.busy = false;
                    this.owner.dispatchLoadResult(false);
                }
                else {
                    final ArrayList<List<Object>> list2 = new ArrayList<List<Object>>();
                    for (int i = 0; i < list.size(); ++i) {
                        final ContentItem contentItem = list.get(i);
                        // Page entry i maps to absolute index offset + i, so with offset 20 entry
                        // 3 updates items.get(23). items must hold at least offset plus the page
                        // size entries.
                        final int n = this.offset + i;
                        final ContentItem contentItem2 = (ContentItem)this.items.get(n);
                        final ContentItem contentItem3 = contentItem2;
                        // Existing objects are updated in place rather than replaced, so every
                        // holder of these items sees the new values.
                        contentItem3.id = contentItem.id;
                        contentItem3.baseUrl = contentItem.baseUrl;
                        contentItem3.dateText = contentItem.dateText;
                        contentItem3.thumbnailPath = contentItem.thumbnailPath;
                        contentItem3.status = contentItem.status;
                        // Type and MIME fields are copied, and useMime set, only when the album
                        // uses the newer format.
                        if (this.owner.isNewVersion) {
                            contentItem3.useMime = true;
                            contentItem3.type = contentItem.type;
                            contentItem3.mimeType = contentItem.mimeType;
                        }
                        // Each entry is a two-element list: the updated item, then its absolute
                        // index boxed as an Integer.
                        final ArrayList<Object> list3 = new ArrayList<Object>();
                        list3.add(contentItem2);
                        list3.add(n);
                        list2.add(list3);
                    }
                    Album.handleLoadedItems(this.owner, list2);
                }
            }
        }
    }
}
