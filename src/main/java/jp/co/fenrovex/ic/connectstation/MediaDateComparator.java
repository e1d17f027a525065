/*
 * Orders MediaItems oldest first by getDate, which yields the epoch for undated items so they sort
 * as 1 January 1970.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Comparator;

final class MediaDateComparator implements Comparator {
    final MediaGroupList owner;

    MediaDateComparator(MediaGroupList owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object ob1, Object ob2) {
        MediaItem item1 = (MediaItem) ob1;
        MediaItem item2 = (MediaItem) ob2;
        return item1.getDate().compareTo(item2.getDate());
    }
}
