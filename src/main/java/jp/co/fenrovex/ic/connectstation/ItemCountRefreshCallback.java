/*
 * Handles the result of an item count refresh for an item fragment. Error code 3002 first sends
 * the activity back to the album level. A total that differs from the number of loaded items then
 * restarts loading.
 */
package jp.co.fenrovex.ic.connectstation;

final class ItemCountRefreshCallback implements ItemCountListener {
    final ItemFragment owner;
    final long lastCount;

    ItemCountRefreshCallback(ItemFragment owner, long lastCount) {
        this.owner = owner;
        this.lastCount = lastCount;
    }

    @Override
    public final void onResult(Boolean success, Integer errorCode) {
        if (!this.owner.o()) return;

        if (errorCode != null && errorCode.equals(3002)) {
            AlbumActivity activity = (AlbumActivity) this.owner.j();
            if (activity == null) {
                this.owner.setLoadState(LoadState.LOADED);
                return;
            }
            if (activity.findRootFragment() != null) {
                activity.setCurrentAlbum((Album) null);
            } else {
                activity.resetToAlbumList();
            }
        }

        long currentCount = this.owner.album.totalCount;
        // A total of -1 skips the restart. For example, a total of 40 with 40 loaded items only
        // moves a LOADING state to LOADED.
        if (currentCount != -1L && currentCount != this.owner.album.getLoadedItems().size()) {
            this.owner.album.cancelled = true;
            // A full reload also runs when the count seen before was above zero and has changed.
            // With lastCount 0 or an unchanged count, loading simply restarts.
            if (currentCount != this.lastCount && this.lastCount > 0L) {
                this.owner.album.reload(new LoadDoneListener(this));
                AlbumCollectionAdapter adapter = this.owner.getAdapter();
                if (adapter != null) {
                    adapter.collectionView.requestLayout();
                    adapter.clearSelection();
                }
            }
            this.owner.selectedItems.clear();
            this.owner.album.addListener(this.owner);
            this.owner.album.startLoading();
        } else if (this.owner.loadState == LoadState.LOADING) {
            this.owner.setLoadState(LoadState.LOADED);
        }
    }
}
