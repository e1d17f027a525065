/*
 * Keeps at most six region decoders keyed by page id, because LruCache counts each entry as one by
 * default. A decoder is recycled whenever its entry is evicted, replaced or removed.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.BitmapRegionDecoder;
import android.util.LruCache;

final class DecoderCache extends LruCache<String, BitmapRegionDecoder> {

    final TileDecoder decoder;

    DecoderCache(TileDecoder d)
    {
        super(6);
        this.decoder = d;
    }

    @Override
    protected final void entryRemoved(boolean ev, String ky,
                                      BitmapRegionDecoder ov, BitmapRegionDecoder nv)
    {
        super.entryRemoved(ev, ky, ov, nv);
        if(ov != null) ov.recycle();
    }
}
