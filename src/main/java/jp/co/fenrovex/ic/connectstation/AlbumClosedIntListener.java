package jp.co.fenrovex.ic.connectstation;

/** Variant of AlbumClosedListener for an PlaybackResultCallback. */
final class AlbumClosedIntListener implements PlaybackResultCallback {
    final AlbumActivity activity;

    AlbumClosedIntListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIntegerResult(Integer result) {
        // Result must be non-null, since the comparison unboxes it.
        if (result == 1006) {
            AlbumActivity.showPlayRefusedDialog(activity);
        }
    }
}
