/*
 * Observer told when an album set load starts, ends and is done.
 */
package jp.co.fenrovex.ic.connectstation;

public interface AlbumSetObserver {
    void onLoadStart();

    void onLoadEnd();

    void onLoadDone();
}
