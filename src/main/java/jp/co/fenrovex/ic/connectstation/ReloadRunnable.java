/*
 * Deferred task that, when run, calls ItemFragment.reload for its owner only if the owner's o()
 * returns true; the reload flag, position, count, offset and limit are fixed at construction.
 */
package jp.co.fenrovex.ic.connectstation;

final class ReloadRunnable implements Runnable {
    final ItemFragment owner;
    final boolean reloadAll;
    final int position;
    final int count;
    final int offset;
    final int limit;

    ReloadRunnable(ItemFragment owner, boolean reloadAll, int position, int count, int offset, int limit) {
        this.owner = owner;
        this.reloadAll = reloadAll;
        this.position = position;
        this.count = count;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public final void run() {
        if (this.owner.o()) {
            ItemFragment.reload(this.owner);
        }
    }
}
