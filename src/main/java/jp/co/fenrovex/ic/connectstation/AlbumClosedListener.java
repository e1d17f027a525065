package jp.co.fenrovex.ic.connectstation;

/** Listener that closes the album on result code 1006. */
final class AlbumClosedListener implements PositionListener {
    final AlbumActivity activity;

    AlbumClosedListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositionChanged(Integer result) {
        // Result must be non-null, since the comparison unboxes it.
        if (result == 1006) {
            activity.onDismissed();
        }
    }
}
