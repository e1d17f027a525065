package jp.co.fenrovex.ic.connectstation;

/** Shows the playback-refused message on result code 1006; null results are ignored. */
final class AlbumNullableClosedListener implements PositionListener {
    final AlbumActivity activity;

    AlbumNullableClosedListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositionChanged(Integer result) {
        // Checks for null before comparing, so a null result is never unboxed.
        if (result != null && result == 1006) {
            AlbumActivity.showPlayRefusedDialog(activity);
        }
    }
}
