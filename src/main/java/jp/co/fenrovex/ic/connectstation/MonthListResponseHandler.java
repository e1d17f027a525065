/*
 * Handles the month-list reply for an album. A null reply retries fetchTotalCount up to three
 * times before clearing busy and reporting failure through dispatchLoadResult(false); the same
 * failure path is taken for an unparseable reply or one with no month list. A usable reply
 * rebuilds the album's date groups with one placeholder ContentItem per counted image or video,
 * sorts the groups, marks every item index selected, resets the retry counter and calls
 * fetchItemPage. The album's requestId field serves as the retry counter and is reset only on
 * success.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class MonthListResponseHandler implements ResponseCallback {
    final Album owner;

    MonthListResponseHandler(Album owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(String response) {
        if (response == null) {
            StringBuilder sb = new StringBuilder("Failed to send get months list request, retry count ");
            sb.append(this.owner.requestId);
            // The post-increment compares before counting: requestId values 0, 1 and 2 each retry,
            // leaving 3, and the next failure compares 3 < 3 and gives up, so one request gets
            // three retries.
            if (this.owner.requestId++ < 3) {
                this.owner.fetchTotalCount();
            } else {
                this.owner.busy = false;
                this.owner.dispatchLoadResult(false);
            }
            return;
        }

        this.owner.getContext();
        Map monthData = StationJsonParser.parseMonthList(response);
        if (monthData == null) {
            this.owner.busy = false;
            this.owner.dispatchLoadResult(false);
            return;
        }

        // The parsed map must hold the month list under the monthInfoes key; without it the load
        // fails in the same way as a parse failure.
        String key = "monthInfoes";
        List monthList = (List) monthData.get(key);
        if (monthList == null) {
            this.owner.busy = false;
            this.owner.dispatchLoadResult(false);
            return;
        }

        // Items-updated is sent before the groups are cleared and rebuilt; details-updated is sent
        // only after the groups and selection are complete.
        Album.notifyItemsUpdated(this.owner);
        this.owner.groups.clear();

        for (Object obj : monthList) {
            MonthInfo info = (MonthInfo) obj;
            Date date = null;

            // Entries shorter than seven characters get no date, and the month is dropped from the
            // groups.
            if (info.month.length() < 7) {
                StringBuilder logSb = new StringBuilder("Invalid month format, ").append(info.month);
                date = null;
            } else if (info.month.equals("----.--")) {
                date = new Date(0L);
            } else {
                // Reads year from characters 0–3 and month from 5–6. For example 2015-07 gives
                // year 2015 and Calendar month 6, since Calendar months count from 0, with day 1.
                // The time of day stays that of getInstance, because only year, month and day are
                // set.
                Calendar cal = Calendar.getInstance();
                String yearStr = info.month.substring(0, 4);
                String monthStr = info.month.substring(5, 7);
                try {
                    int year = Integer.parseInt(yearStr);
                    int month = Integer.parseInt(monthStr) - 1;
                    int day = 1;
                    cal.set(year, month, day);
                    date = cal.getTime();
                } catch (NumberFormatException e) {
                    StringBuilder logSb = new StringBuilder("Invalid month format, ").append(info.month);
                    date = null;
                }
            }

            if (date != null) {
                DateGroup group = new DateGroup(this.owner);
                group.date = date;

                // Adds one empty ContentItem per image and video counted for the month, for
                // example 3 images and 2 videos give 5 placeholders; the count is a long, so the
                // loop index is too.
                for (long i = 0; i < info.imageCount + info.videoCount; ++i) {
                    ContentItem ci = new ContentItem();
                    ci.setOwner(this.owner);
                    group.items.add(ci);
                }

                this.owner.groups.add(group);
            }
        }

        // Sorting happens after all groups are built, so the order comes from WorkItemComparator
        // rather than from the reply.
        Collections.sort(this.owner.groups, new WorkItemComparator(this));

        List allItems = this.owner.getAllItems();
        this.owner.selectedIndices.clear();

        // Selects every item: indices 0 to n−1 for the n items across all groups after the
        // rebuild.
        for (int i = 0; i < allItems.size(); ++i) {
            this.owner.selectedIndices.add(i);
        }

        Album.notifyDetailsUpdated(this.owner);
        // The counter is reset to zero so the item-page fetch that follows starts with its own
        // full count of retries.
        this.owner.requestId = 0;
        this.owner.fetchItemPage();
    }
}
