/*
 * Relays peer events from a send task to the owning fragment. Found items are added to the
 * fragment's selectedItems without duplicate mediaIds, and a converted video is first mapped back
 * to its source item through resultItems. Progress and errors are posted to the UI thread as
 * runnables and are dropped when the fragment has no activity.
 */
package jp.co.fenrovex.ic.connectstation;

import android.support.v4.util.Pair;

import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.cig.session.PeerListener;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class CigSendStatusListener implements PeerListener {
    final CigSendTask parent;

    CigSendStatusListener(final CigSendTask parent) {
        this.parent = parent;
    }

    @Override
    public void onPeerFound(final MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        MediaItem target = mediaItem;
        // For a video, the resultItems pair whose second value equals the file path supplies its
        // first item instead; with no match the found item is kept.
        if (mediaItem.mediaType == MediaType.VIDEO) {
            for (final Pair<MediaItem, String> pair : this.parent.owner.resultItems) {
                if (mediaItem.filePath.equals(pair.second)) {
                    target = pair.first;
                    break;
                }
            }
        }
        final Iterator<MediaItem> iterator = this.parent.owner.selectedItems.iterator();
        boolean b;
        // Linear scan that sets b when any selected item shares target's mediaId; on an empty list
        // b stays false and the item is added.
        while (true) {
            b = false;
            if (!iterator.hasNext()) {
                break;
            }
            if (target.mediaId != iterator.next().mediaId) {
                continue;
            }
            b = true;
            break;
        }
        if (!b) {
            this.parent.owner.selectedItems.add(target);
        }
    }

    @Override
    public void onPeerFoundAt(final MediaItem mediaItem, final int n) {
        if (this.parent.owner.getActivity() != null) {
            // The size is read on the calling thread at the moment of posting, not when the
            // runnable later runs.
            final int size = this.parent.owner.selectedItems.size();
            this.parent.owner.getActivity().runOnUiThread(new ThumbnailProgressRunnable(this, n, size, mediaItem));
        }
    }

    @Override
    public void onError(final ErrorCode errorCode) {
        if (this.parent.owner.getActivity() != null) {
            this.parent.owner.getActivity().runOnUiThread(new ConvertResultTask(this, errorCode));
        }
    }
}
