/*
 * Adapts a TilePrefetchTask to TileVisitor: each tile with a non-null cursor is fetched at the
 * cursor's level, and a false return stops traversal once the task is cancelled.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import jp.co.fenrovex.ic.connectstation.tiling.TileCursor;
import jp.co.fenrovex.ic.connectstation.tiling.TileVisitor;

final class TilePrefetchCallback implements TileVisitor {

	final TilePrefetchTask task;

	TilePrefetchCallback(TilePrefetchTask task) {
		this.task = task;
	}

	@Override
	public final boolean visit(int index, int x, int y, TileCursor cursor) {
		final boolean goodTile = (null != cursor) ? true : false;
		if (!goodTile) {
			return true;
		}
		if (task.isCancelled()) {
			return false;
		}
		TilePrefetchTask.fetchTile(task, cursor.tiles, cursor.level, x, y);
		return true;
	}

}
