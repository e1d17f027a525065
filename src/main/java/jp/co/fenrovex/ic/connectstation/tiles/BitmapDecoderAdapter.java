/*
 * Supplies tile bitmaps to the tile cache using the owning TileManager's stream source. When the
 * viewer state reports at least one item, the tile is cut out of the page by the manager's shared
 * TileDecoder. Otherwise the whole stream named by the id is decoded into one bitmap.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;
import jp.co.fenrovex.ic.connectstation.tiles.cache.TileSource;

final class BitmapDecoderAdapter implements TileSource {

    final TileManager owner;

    BitmapDecoderAdapter(TileManager m)
    {
        this.owner = m;
    }

    @Override
    public final Bitmap loadBitmap(String id, int pi, int lv, int dx, int dy,
                                   CancelSignal sig)
    {
        Bitmap ay = null;

        // If no source is set or the signal is already cancelled, null is returned before any
        // stream is opened.
        if(owner.source == null || sig.isCancelled()) {
            return ay;
        }

        boolean fx = ViewerManager.getInstance().state.getCount() > 0;
        if(fx) {
            ay = owner.regionDecoder.decodeTile(
                    owner.tileSet, pi, lv, dx, dy,
                    owner.source, sig);
        } else {
            InputStream is = null;
            try {
                is = owner.source.openStream(id, null, sig);
                if(is != null) {
                    ay = BitmapFactory.decodeStream(is);
                }
            } catch(Throwable t) {
                // a failed decode yields no bitmap
            } finally {
                // closeStream is also called when opening threw or returned nothing, so it can
                // receive null.
                owner.source.closeStream(is);
            }
        }
        return ay;
    }
}
