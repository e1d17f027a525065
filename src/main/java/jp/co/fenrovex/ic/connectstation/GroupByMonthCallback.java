/*
 * Collects the results of a batch of item checks for an Album and, once every check has answered,
 * merges the new photos into month groups. Each result bumps the album's pendingRequests counter;
 * only the call that brings it to photos.size() does the work, and the result value itself is
 * never read. Photos already present, matched by id and baseUrl, are skipped, and the rest join
 * the group for their year and month. Groups and their items are then sorted, listeners are told,
 * and paging restarts from the first photo.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class GroupByMonthCallback implements ItemExistsCallback {
    final Album owner;
    final List photos;

    GroupByMonthCallback(Album owner, List photos) {
        this.owner = owner;
        this.photos = photos;
    }

    @Override
    public final void onBooleanResult(Boolean _boolean) {
        // Example: with three photos and the counter starting at 0, the first two calls leave it
        // at 1 and 2 and return; the third reaches 3 and proceeds.
        this.owner.pendingRequests++;
        if (this.owner.pendingRequests < this.photos.size()) {
            return;
        }
        Album.notifyItemsUpdated(this.owner);

        List allItems = this.owner.getAllItems();

        // Each photo is checked against all existing items with a linear scan, so the cost grows
        // with photos times existing items.
        for (ContentItem item : (List<ContentItem>) this.photos) {
            boolean contains = false;
            Iterator iterator = allItems.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ContentItem existingItem = (ContentItem) iterator.next();
                    if (existingItem.id == item.id && existingItem.baseUrl.equals(item.baseUrl)) {
                        contains = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (contains) {
                continue;
            }
            // Undated photos are placed at the epoch, so they all share one group.
            Date date = item.getDate();
            if (date == null) {
                date = new Date(0);
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            DateGroup group = null;
            Iterator iterator2 = this.owner.groups.iterator();
            while (true) {
                if (iterator2.hasNext()) {
                    DateGroup testGroup = (DateGroup) iterator2.next();
                    Calendar groupCal = Calendar.getInstance();
                    groupCal.setTime(testGroup.date);
                    int groupYear = groupCal.get(Calendar.YEAR);
                    int groupMonth = groupCal.get(Calendar.MONTH);
                    // Groups match on calendar year and month in the default time zone; a new
                    // group takes the date of the first photo placed in it.
                    if (year == groupYear && month == groupMonth) {
                        group = testGroup;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (group == null) {
                group = new DateGroup(this.owner);
                group.date = date;
                this.owner.groups.add(group);
            }
            group.items.add(item);
        }
        Collections.sort(this.owner.groups, new ItemNameComparator(this));
        for (int i = 0; i < this.owner.groups.size(); i++) {
            Collections.sort(((DateGroup) this.owner.groups.get(i)).items, new DeviceNameComparator(this));
        }
        Album.notifyDetailsUpdated(this.owner);
        this.owner.notifyRefreshed();
        // The first photo of the batch becomes the anchor, so photos must not be empty, and the
        // request id is reset to 0 before fetchPage runs.
        this.owner.anchor = (ContentItem) this.photos.get(0);
        this.owner.requestId = 0;
        this.owner.fetchPage();
    }
}
