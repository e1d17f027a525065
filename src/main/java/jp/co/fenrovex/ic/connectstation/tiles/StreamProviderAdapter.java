/*
 * Forwards stream requests to the owning TileManager's current source, returning null and doing
 * nothing while no source is set. A parsed document is stored as the manager's tile set.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import java.io.InputStream;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;

final class StreamProviderAdapter implements TileSourceCallback {

    final TileManager owner;

    StreamProviderAdapter(TileManager m)
    {
        this.owner = m;
    }

    @Override
    public final InputStream openStream(String id, CancelSignal sig)
    {
        return owner.source != null ? owner.source.openStream(id, null, sig) : null;
    }

    @Override
    public final void closeStream(InputStream is)
    {
        if(owner.source != null) {
            owner.source.closeStream(is);
        }
    }

    @Override
    public final void onTileSourceParsed(DocumentInfo idx)
    {
        // A document with no pages leaves the previous tile set in place.
        if(idx.getPageCount() > 0) {
            owner.tileSet = idx;
        }
    }
}
