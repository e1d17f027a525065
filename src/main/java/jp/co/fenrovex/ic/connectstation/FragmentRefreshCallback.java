/*
 * DoneCallback that reloads this fragment's album items once an album reload finishes, as
 * onAlbumsSynced requests.
 */
package jp.co.fenrovex.ic.connectstation;

final class FragmentRefreshCallback implements DoneCallback {

    final ItemFragment fragment;

    FragmentRefreshCallback(ItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDone() {
        this.fragment.loadAlbumItems();
    }
}
