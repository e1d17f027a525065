/*
 * DoneCallback that stores the ItemCountRefreshCallback it is built with; its onDone returns at
 * once.
 */
package jp.co.fenrovex.ic.connectstation;

final class LoadDoneListener implements DoneCallback {
    final ItemCountRefreshCallback callback;

    LoadDoneListener(ItemCountRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDone() {
    }
}
