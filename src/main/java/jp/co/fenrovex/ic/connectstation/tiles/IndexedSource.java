/*
 * A stream opener that also lists indexed entries with their path, name, title, size, timestamp
 * and level.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

public interface IndexedSource extends StreamOpener {

    int getCount();
    String getPath(int index);
    String getName(int index);
    String getTitle(int index);
    long getSize(int index);
    long getTimestamp(int index);
    int getLevel(int index);
}
