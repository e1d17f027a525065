/*
 * Starts a content download for a parameter map through the shared ShareManager. It first installs
 * a ConnectionListener on the manager, so every outcome reaches the fragment through that
 * listener, including the early rejections. The download runs on a new worker thread held in
 * ContentDownloadManager's static field, so doInBackground returns null right away.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.download.ContentDownloadTask;
import jp.co.fenrovex.ic.connectstation.cig.download.ContentDownloadManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public final class ItemInfoTask extends AsyncTask {
    Map params;
    List results;
    final ProgressFragment owner;

    ItemInfoTask(final ProgressFragment owner, final Map params) {
        this.params = null;
        this.results = new ArrayList();
        this.owner = owner;
        this.params = params;
    }

    protected Object doInBackground(final Object[] array) {
        // A null or empty map shows an error dialog and starts nothing.
        if (this.params == null || this.params.size() == 0) {
            if (this.owner.getActivity() != null) {
                this.owner.getActivity().runOnUiThread(new ItemInfoErrorRunnable(this));
            }
            return null;
        }
        final ShareManager instance = ShareManager.getInstance();
        // This must come before the checks below, because they report through instance.listener.
        instance.listener = new ConnectionListener(this);
        final Map params = this.params;
        final FragmentActivity activity = this.owner.getActivity();
        // A manager that is not idle reports CONNECTION_ERROR and starts nothing.
        if (!instance.isIdle()) {
            if (instance.listener != null) {
                instance.listener.onError(ErrorCode.CONNECTION_ERROR);
            }
            return null;
        }
        // A set busy flag is cleared and reported as CANCELED, so this run starts nothing and the
        // flag is false for the next one.
        if (instance.busy) {
            instance.busy = false;
            if (instance.listener != null) {
                instance.listener.onError(ErrorCode.CANCELED);
            }
            return null;
        }
        final ContentDownloadManager worker = new ContentDownloadManager(params, activity);
        // The download manager reports to ShareManager, whose listener field holds the
        // ConnectionListener set above.
        worker.listener = instance;
        ContentDownloadManager.worker = new Thread(new ContentDownloadTask(worker, (byte)0));
        ContentDownloadManager.worker.start();
        return null;
    }
}
