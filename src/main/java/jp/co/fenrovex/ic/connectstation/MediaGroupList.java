/*
 * Splits media items into calendar-month groups and keeps a flat list in grouped, date-sorted
 * order. setMediaItems finds or creates a MonthGroup for each item's year and month, sorts the
 * groups with MonthGroupComparator and each group's items with MediaDateComparator. It then
 * rebuilds mediaItems by walking the groups in that order.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class MediaGroupList {
    long lastUpdated = 0;
    public ArrayList mediaItems = new ArrayList();
    ArrayList monthGroups = new ArrayList();
    boolean dirty = false;
    Object lock = null;
    
    public final void setMediaItems(List items) {
        // Null or empty input clears only the groups; mediaItems keeps its previous contents.
        if (items == null || items.size() <= 0) {
            monthGroups.clear();
            return;
        }

        // monthGroups is not cleared for non-empty input, so items join any groups left from
        // earlier calls.
        for (Object mediaItem : items) {
            MediaItem item = (MediaItem) mediaItem;
            Date date = item.getDate();
            if (date == null) {
                date = new Date(0);
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);

            MonthGroup group = null;
            Iterator iterator = this.monthGroups.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    MonthGroup testGroup = (MonthGroup) iterator.next();
                    Calendar groupCal = Calendar.getInstance();
                    groupCal.setTime(testGroup.date);
                    int groupYear = groupCal.get(Calendar.YEAR);
                    int groupMonth = groupCal.get(Calendar.MONTH);
                    if (year == groupYear && month == groupMonth) {
                        group = testGroup;
                        break;
                    }
                } else {
                    break;
                }
            }
            // A new group takes the date of the first item placed in it; starting from no groups,
            // items dated 15 Mar 2021, 2 Jan 2021 and 1 Mar 2021 give a January group [2 Jan] and
            // a March group dated 15 Mar holding [1 Mar, 15 Mar] after sorting.
            if (group == null) {
                group = new MonthGroup(this);
                group.date = date;
                this.monthGroups.add(group);
            }
            group.items.add(item);
        }
        Collections.sort(this.monthGroups, new MonthGroupComparator(this));
        for (int i = 0; i < this.monthGroups.size(); i++) {
            Collections.sort(((MonthGroup) this.monthGroups.get(i)).items, new MediaDateComparator(this));
        }
        // mediaItems is rebuilt from the groups, so its order is group order, then date within
        // each group; the example above gives 2 Jan, 1 Mar, 15 Mar.
        this.mediaItems.clear();
        for (int i = 0; i < this.monthGroups.size(); i++) {
            MonthGroup group = (MonthGroup) this.monthGroups.get(i);
            for (int j = 0; j < group.items.size(); j++) {
                this.mediaItems.add(group.items.get(j));
            }
        }
    }
}
