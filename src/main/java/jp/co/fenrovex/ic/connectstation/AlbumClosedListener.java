package jp.co.fenrovex.ic.connectstation;

/** Shows the playback-refused message on result code 1006. */
final class AlbumClosedListener implements PositionListener {
    final AlbumActivity activity;

    AlbumClosedListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositionChanged(Integer result) {
        // Result must be non-null, since the comparison unboxes it.
        if (result == 1006) {
            AlbumActivity.showPlayRefusedDialog(activity);
        }
    }
}
