/*
 * Tracks a download for the progress fragment, turning progress events into UI updates and adding
 * items that came back with no results to the fragment's failed list. When the run ends with
 * errors, it shows them and passes the failed items to the callback for canceled, unsupported or
 * download errors. It then logs the session out if the app is not in the foreground and stops the
 * download service.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Intent;

import java.util.Iterator;
import java.util.List;

final class TaskEventListener implements DownloadProgressListener {
    final ProgressFragment owner;
    final List items;

    TaskEventListener(ProgressFragment owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onProgress(Float progress) {
        ProgressFragment.showSingleProgress(this.owner, progress);
    }

    @Override
    public final void onItem(ContentItem item) {
        // For several items, the counter shows the failures so far plus one, so two failures gives
        // 3; a single item shows 0 here and 1 once it is done.
        ProgressFragment.setProgressCount(this.owner, this.items.size() > 1 ? this.owner.failedItems.size() + 1 : 0);
        if (item.getThumbnail() != null) {
            ProgressFragment.showThumbnail(this.owner, item.getThumbnail());
        } else {
            // Without a thumbnail, one is requested through a callback bound to this listener.
            item.loadThumbnail(new DownloadProgressThumbnailCallback(TaskEventListener.this));
        }
    }

    @Override
    public final void onItemDone(ContentItem item, List results) {
        if (results == null || results.size() == 0) {
            this.owner.failedItems.add(item);
        }
        if (this.items.size() == 1) {
            ProgressFragment.setProgressCount(this.owner, 1);
        }
    }

    @Override
    public final void onErrors(List errors) {
        boolean cancelled = false;
        // items must be non-empty; the first item's session is used for the error text and for the
        // logout.
        ContentItem firstItem = (ContentItem) this.items.get(0);
        ConnectSession session = firstItem.getOwner().getContext();
        if (errors != null) {
            // true only for a non-empty list made up solely of DownloadCanceled
            boolean allCancelled = false;
            Iterator iter = errors.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    cancelled = allCancelled;
                    break;
                } else if (((TransferStatus) iter.next()) != TransferStatus.DownloadCanceled) {
                    break;
                }
                allCancelled = true;
            }
        }
        ProgressFragment.showTransferErrors(this.owner, errors, this.owner.totalCount, session);
        // A null list also reaches the callback; a mix such as DownloadCanceled plus UploadError
        // does not, because it holds none of the listed download errors.
        if (errors == null || cancelled || (errors.contains(TransferStatus.DownloadNotSupport) || errors.contains(TransferStatus.DownloadNotSupportFileSize)) || errors.contains(TransferStatus.DownloadError)) {
            if (this.owner.callback != null) {
                this.owner.callback.onItemsAdded(this.owner.failedItems, errors);
            }
        }
        if (!(this.owner.getActivity() == null || ((App) this.owner.getActivity().getApplication()).appState == AppState.Foreground)) {
            session.logout(new TaskFinishCallback(TaskEventListener.this));
        }
        if (this.owner.getActivity() != null) {
            this.owner.getActivity().stopService(new Intent(this.owner.getActivity(), DownloadUploadService.class));
        }
    }
}
