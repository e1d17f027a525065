/*
 * Turns an item-count result into a DoneCallback. onResult ignores the success flag, the count and
 * the stored album, and calls onDone only when a callback was given.
 */
package jp.co.fenrovex.ic.connectstation;

final class CompletionCallback implements ItemCountListener {

    final Album album;
    final DoneCallback callback;

    CompletionCallback(Album album, DoneCallback callback) {
        this.album = album;
        this.callback = callback;
    }

    @Override
    public final void onResult(Boolean success, Integer count) {
        if (this.callback != null) {
            this.callback.onDone();
        }
    }
}
