/*
 * Orders ContentItem objects by date ascending, breaking ties by ascending id so items with equal
 * dates still get a fixed order.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Comparator;

final class DeviceNameComparator implements Comparator {
    final GroupByMonthCallback owner;

    DeviceNameComparator(GroupByMonthCallback _outer) {
        this.owner = _outer;
    }

    public final int compare(Object lhs, Object rhs) {
        int result;
        ContentItem item1 = (ContentItem) lhs;
        ContentItem item2 = (ContentItem) rhs;
        int result2 = item1.getDate().compareTo(item2.getDate());
        if (result2 == 0) {
            // Example: equal dates with ids 7 and 3 give 1, placing id 3 first; equal dates and
            // ids give 0.
            if (item1.id < item2.id) {
                result = -1;
            } else {
                result = item1.id > item2.id ? 1 : 0;
            }
            result2 = result;
        }
        return result2;
    }
}
