/*
 * Orders DateGroup objects by the compareTo of their date field, in ascending order. The owner
 * field plays no part in the comparison.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Comparator;

final class ItemNameComparator implements Comparator {
    final GroupByMonthCallback owner;

    ItemNameComparator(GroupByMonthCallback owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        DateGroup left = (DateGroup) lhs;
        DateGroup right = (DateGroup) rhs;
        return left.date.compareTo(right.date);
    }
}
