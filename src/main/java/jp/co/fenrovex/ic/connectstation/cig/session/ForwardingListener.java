/*
 * Turns upload events into calls on the session's PeerListener, checking for a registered listener
 * on each event, so events with no listener are dropped. Completion and progress are forwarded as
 * they arrive. The final result is recorded on the session when it is a failure, then forwarded,
 * and then the session's cancel state is settled.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.MediaItem;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.album.upload.ContentItem;
import jp.co.fenrovex.ic.connectstation.cig.album.upload.SyncWorker;
import jp.co.fenrovex.ic.connectstation.cig.album.upload.UploadListener;

final class ForwardingListener implements UploadListener {
    final ShareManager session;

    ForwardingListener(ShareManager shareManager) {
        this.session = shareManager;
    }

    @Override
    public final void onItemComplete(MediaItem item) {
        if (session.statusListener != null) {
            session.statusListener.onPeerFound(item);
        }
    }

    @Override
    public final void onItemProgress(MediaItem item, int progress) {
        if (session.statusListener != null) {
            session.statusListener.onPeerFoundAt(item, progress);
        }
    }

    @Override
    public final void onResult(ErrorCode errCode) {
        ErrorCode result = errCode;
        // NO_ERROR is never recorded; only failures reach recordError.
        if (ErrorCode.NO_ERROR != result) {
            this.session.recordError(result);
        }
        if (session.statusListener != null) {
            // Both branches deliver the same code to the listener; with an active task the pending
            // items are scanned first.
            if (session.activeTask != null) {
                PeerListener listener = session.statusListener;
                SyncWorker syncWorker = session.activeTask;
                // Collects the sources of items still in progress; the list is not used further.
                List arrayList = null;
                if (syncWorker.pending != null) {
                    for (ContentItem item : syncWorker.pending) {
                        if (item.inProgress) {
                            if (arrayList == null) {
                                arrayList = new ArrayList();
                            }
                            arrayList.add(item.source);
                        }
                    }
                }
                listener.onError(result);
            } else {
                session.statusListener.onError(result);
            }
        }
        // The cancelled flag is read before ShareManager.clearCancelled runs; when it is set, the
        // task is detached from the session.
        if (session.cancelled) {
            session.activeTask = null;
        }
        ShareManager.clearCancelled(session);
    }
}
