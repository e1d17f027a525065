/*
 * Click handler for the progress screen's cancel button that halts every transfer path at once:
 * asset uploads and downloads, the share download, content downloads and any running conversion
 * thread. When a download step is still pending, it also clears that step and reports a single
 * DownloadCanceled status, both to the screen and to the callback.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;
import android.widget.Button;

import java.util.Collections;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.download.ContentDownloadManager;

final class DownloadCancelListener implements View.OnClickListener {
    final ProgressFragment owner;
    final Button button;
    final ConnectSession album;

    DownloadCancelListener(ProgressFragment owner, Button button, ConnectSession album) {
        this.owner = owner;
        this.button = button;
        this.album = album;
    }

    @Override
    public final void onClick(View view) {
        if (this.button != null) {
            // The button is disabled first, so the cancel cannot be tapped again while this
            // sequence runs.
            this.button.setEnabled(false);
        }
        AssetTransferManager.getInstance().cancelUpload();
        AssetTransferManager.getInstance().cancelDownload();
        ShareManager.getInstance().cancelDownload();
        ShareManager.getInstance().busy = true;
        ContentDownloadManager.stopAll();
        if (this.owner.convertThread != null) {
            this.owner.convertThread.interrupt();
        }
        if (this.owner.pendingCallback != null) {
            ProgressFragment.clearPendingCallback(this.owner);
            ProgressFragment.showTransferErrors(this.owner, Collections.singletonList(TransferStatus.DownloadCanceled), this.owner.totalCount, this.album);
            if (this.owner.callback != null) {
                this.owner.callback.onItemsAdded(null, Collections.singletonList(TransferStatus.DownloadCanceled));
            }
        }
    }
}
