/*
 * After album tasks load, and only while a download step is still pending, collects every item of
 * those albums into the pending list and downloads them.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.List;

final class TaskLoadCallback implements DoneCallback {
    final ProgressFragment owner;
    final List tasks;

    TaskLoadCallback(ProgressFragment owner, List tasks) {
        this.owner = owner;
        this.tasks = tasks;
    }

    @Override
    public final void onDone() {
        if (this.owner.pendingCallback != null) {
            for (Album album : (List<Album>) TaskLoadCallback.this.tasks) {
                this.owner.pendingDownloadItems.addAll(album.getAllItems());
            }
            ProgressFragment.downloadItems(this.owner, this.owner.pendingDownloadItems);
            // Once the pending step is cleared, DownloadCancelListener no longer reports
            // DownloadCanceled itself.
            ProgressFragment.clearPendingCallback(this.owner);
        }
    }
}
