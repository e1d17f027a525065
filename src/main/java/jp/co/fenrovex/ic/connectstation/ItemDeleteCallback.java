/*
 * Handles one boolean result out of a batch of pending requests for an Album. A true result
 * removes the Integer at position 1 of entry from owner.selectedIndices. Every result, true or
 * false, increments owner.pendingRequests. Once that count reaches pending.size(), the code calls
 * notifyRefreshed, resets requestId to 0 and calls fetchItemPage.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.ArrayList;

final class ItemDeleteCallback implements ItemExistsCallback {
    final Album owner;
    final ArrayList entry;
    final ArrayList pending;

    ItemDeleteCallback(Album owner, ArrayList entry, ArrayList pending) {
        this.owner = owner;
        this.entry = entry;
        this.pending = pending;
    }

    @Override
    public final void onBooleanResult(Boolean result) {
        if (result) {
            Integer index = (Integer) entry.get(1);
            
            if (owner.selectedIndices.contains(index)) {
                owner.selectedIndices.remove(index);
            }
        }
        
        owner.pendingRequests++;
        if (owner.pendingRequests >= pending.size()) {
            owner.notifyRefreshed();
            owner.requestId = 0;
            owner.fetchItemPage();
        }
    }
}
