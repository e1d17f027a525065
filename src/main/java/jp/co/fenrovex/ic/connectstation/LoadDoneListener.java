package jp.co.fenrovex.ic.connectstation;

final class LoadDoneListener implements DoneCallback {
    final AlbumLoadCallback2 callback;

    LoadDoneListener(AlbumLoadCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onDone() {
    }
}
