/*
 * Callbacks a host receives for taps, touch end, pans, flings and finished tile draws.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

public interface DrawReceiver {
    void onSingleTap();
    void onTouchEnd();
    void onScroll(float dx, float dy);
    void onFling(float vx, float vy);
    void onTileDrawn();
}
