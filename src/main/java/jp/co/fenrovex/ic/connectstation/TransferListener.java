/*
 * Movie conversion callback for the progress fragment. Each event is moved onto the UI thread
 * through its own runnable: progress values, a positive item count, per-item results with
 * thumbnails, and the final result lists. Events that arrive while the fragment has no activity
 * are dropped.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.movie.MovieCallback;

import java.util.List;

final class TransferListener implements MovieCallback {
    final ProgressFragment owner;
    final ConnectSession item;
    final List items;

    TransferListener(final ProgressFragment owner, final ConnectSession connectSession, final List list) {
        this.owner = owner;
        this.item = connectSession;
        this.items = list;
    }

    @Override
    public void onProgress(final float n) {
        if (this.owner.getActivity() != null) {
            this.owner.getActivity().runOnUiThread(new ProgressRunnable(this, n));
        }
    }

    @Override
    public void onStatus(final int n) {
        // Counts of zero or below are ignored and leave totalCount as it was.
        if (this.owner.getActivity() != null && n > 0) {
            this.owner.getActivity().runOnUiThread(new CountRunnable(this, n));
        }
    }

    @Override
    public void onResult(final int n, final MediaItem mediaItem) {
        // Results without an item are dropped, so ThumbnailRunnable always has a non-null item.
        if (mediaItem != null && this.owner.getActivity() != null) {
            this.owner.getActivity().runOnUiThread(new ThumbnailRunnable(this, n, mediaItem));
        }
    }

    @Override
    public void onSamples(final List list, final List list2) {
        if (this.owner.getActivity() != null) {
            // The argument order is swapped: the second list becomes selected and the first
            // becomes requested in TransferFinishRunnable.
            this.owner.getActivity().runOnUiThread(new TransferFinishRunnable(this, list2, list));
        }
    }
}
