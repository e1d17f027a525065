/*
 * Lets cache fetches poll whether their owning PreviewLoadTask has been cancelled, by asking that
 * task directly.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

final class CancelChecker implements CancelSignal {
    final PreviewLoadTask task;

    CancelChecker(PreviewLoadTask task) {
        this.task = task;
    }

    @Override
    public final boolean isCancelled() {
        return this.task.isCancelled();
    }
}
