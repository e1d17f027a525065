/*
 * Lets a TileSourceLoader act as a CancelSignal: isCancelled just forwards to the loader's own
 * cancelled state.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

/**
 * 交给别人来check
 */
final class LoaderCancelCheck implements CancelSignal {

	final TileSourceLoader loader;

	LoaderCancelCheck(TileSourceLoader loader) {
		this.loader = loader;
	}

	@Override
	public final boolean isCancelled() {
		return loader.isCancelled();
	}

}
