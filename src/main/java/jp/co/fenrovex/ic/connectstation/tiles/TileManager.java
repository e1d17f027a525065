/*
 * Holds the state the tile adapters share: the global TileCache, a stream provider that writes
 * parsed documents back into tileSet, and the TileDecoder. It also holds the mutable source and
 * tileSet, which BitmapDecoderAdapter reads on each load.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import jp.co.fenrovex.ic.connectstation.tiles.cache.TileCache;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;

final class TileManager {

    final TileCache bitmapPool;
    final TileSourceCallback streamProvider;
    final TileDecoder regionDecoder;
    StreamOpener source;
    DocumentInfo tileSet;
    TileDefaults viewport;
    boolean ready;

    TileManager()
    {
        this.bitmapPool = TileCache.getInstance();
        this.streamProvider = new StreamProviderAdapter(this);
        this.regionDecoder = new TileDecoder();
    }

    /**
     * Each getter returns 0 unless source is an IndexedSource. They read getSize, getTimestamp,
     * getLevel and getCount respectively.
     */
    public final long getWidth(int i)
    {
        return (source instanceof IndexedSource) ? ((IndexedSource) source).getSize(i) : 0;
    }

    public final long getHeight(int i)
    {
        return (source instanceof IndexedSource) ? ((IndexedSource) source).getTimestamp(i) : 0;
    }

    public final int getRotation(int i)
    {
        return (source instanceof IndexedSource) ? ((IndexedSource) source).getLevel(i) : 0;
    }

    public final int getCount()
    {
        return (source instanceof IndexedSource) ? ((IndexedSource) source).getCount() : 0;
    }
}
