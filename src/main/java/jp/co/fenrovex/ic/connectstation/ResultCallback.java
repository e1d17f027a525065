/*
 * Reacts to an Album check result: on failure it clears the album's busy flag and reports false
 * through dispatchLoadResult, and on success it starts loading.
 */
package jp.co.fenrovex.ic.connectstation;

final class ResultCallback implements ItemCountListener {

    final Album owner;

    ResultCallback(Album owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Boolean result, Integer status) {
        Album album = owner;
        if (!result) {
            album.busy = false;
            album.dispatchLoadResult(Boolean.valueOf(false));
            return;
        }
        album.startLoading();
    }
}
