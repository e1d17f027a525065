/*
 * Orders DateGroup entries by ascending date through the date's natural compareTo; both arguments
 * must be DateGroups with non-null dates.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Comparator;

final class WorkItemComparator implements Comparator {
    final MonthListResponseHandler owner;

    WorkItemComparator(MonthListResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        DateGroup lhsItem = (DateGroup) lhs;
        DateGroup rhsItem = (DateGroup) rhs;
        return lhsItem.date.compareTo(rhsItem.date);
    }
}
