/*
 * Supplies a tile bitmap on a cache miss. TileCache passes its own arguments in order, together
 * with the caller's CancelSignal, which implementations can poll.
 */
package jp.co.fenrovex.ic.connectstation.tiles.cache;

import android.graphics.Bitmap;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

public interface TileSource {
    Bitmap loadBitmap(String filePath, int documentIndex, int tileX, int tileY,
                      int scaleLevel, CancelSignal cancelSignal);

}
