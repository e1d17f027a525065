/*
 * Exposes a TileRenderer's cancellation state through the CancelSignal interface, so TileCache and
 * TileSource can poll it without depending on the renderer type.
 */
package jp.co.fenrovex.ic.connectstation.tiles.render;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

final class CancelSignalAdapter
        implements CancelSignal {
    final TileRenderer renderer;

    CancelSignalAdapter(TileRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final boolean isCancelled() {
        return this.renderer.isCancelled();
    }
}
