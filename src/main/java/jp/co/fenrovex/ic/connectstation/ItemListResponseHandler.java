/*
 * Handles a thumbnail-list response for an Album. A null response is retried through fetchPage,
 * with owner.requestId as the retry counter. Otherwise the body goes to the detailed parser when
 * owner.anchor is set and to the plain parser when it is null. If the parser returns no map or no
 * items list, busy is cleared and dispatchLoadResult(false) is called. On success, each
 * ContentItem gets the album as its owner and the list goes to Album.loadItemDetails.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ItemListResponseHandler implements ResponseCallback {
    final Album owner;

    ItemListResponseHandler(Album owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(String response) {
        if (response == null) {
            new StringBuilder("Failed to get item thumbnail request, retry count ")
                    .append(owner.requestId);
            
            // The post-increment allows three retries: counter values 0, 1 and 2 retry, and at 3
            // the comparison fails and the counter is left at 4.
            if (owner.requestId++ < 3) {
                owner.fetchPage();
                return;
            }
            
            owner.busy = false;
            owner.dispatchLoadResult(false);
        } else {
        	Map result;
        	if (owner.anchor == null) {
        		owner.getContext();
        		result = StationJsonParser.parseItemThumbnails(response);
        	} else {
        		owner.getContext();
        		result = StationJsonParser.parseItemThumbnailsDetailed(response);
        	}
        	
        	if (result == null) {
                owner.busy = false;
                owner.dispatchLoadResult(false);
            } else {
            	List itemList = (List) result.get("items");
            	if (itemList == null) {
                    owner.busy = false;
                    owner.dispatchLoadResult(false);
                } else {
                    Iterator iterator = itemList.iterator();
                    
                    while (iterator.hasNext()) {
                    	ContentItem next = (ContentItem)iterator.next();
                    	next.setOwner(owner);
                    }
                    
                    // Reset here so that a later failure starts a fresh retry count.
                    owner.requestId = 0;
                    Album.loadItemDetails(owner, itemList);
                }
            }
        }
    }
}
