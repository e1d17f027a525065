/*
 * Orders month groups oldest first by their date, which is the date of the first item added to
 * each group; date must not be null.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Comparator;

final class MonthGroupComparator implements Comparator {
    final MediaGroupList owner;

    MonthGroupComparator(MediaGroupList owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object ob1, Object ob2) {
        MonthGroup monthGroup1 = (MonthGroup) ob1;
        MonthGroup monthGroup2 = (MonthGroup) ob2;
        return monthGroup1.date.compareTo(monthGroup2.date);
    }
}
