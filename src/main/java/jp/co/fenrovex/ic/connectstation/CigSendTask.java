/*
 * Background task that starts sending items to chosen share destinations through the ShareManager
 * singleton and reports progress to its ProgressFragment. The constructor sets total to the number
 * of 50 MB chunks in the owner's first upload item. doInBackground keeps the manager's ShareInfo
 * entries whose aliasId appears in filter, installs a CigSendStatusListener, and then either
 * starts a send or acts on the manager's current state. Progress values return to the fragment
 * through publish and onProgressUpdate.
 */
package jp.co.fenrovex.ic.connectstation;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.ShareInfo;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class CigSendTask extends AsyncTask {
    List items;
    final ProgressFragment owner;
    private List filter;
    private List results;
    float lastProgress;
    float total;
    private boolean flag;

    public CigSendTask(final ProgressFragment owner, final List filter, final List items, final boolean flag) {
        this.items = null;
        this.filter = null;
        this.results = new ArrayList();
        this.lastProgress = 0.0f;
        this.total = 0.0f;
        this.flag = false;
        this.owner = owner;
        this.filter = filter;
        this.items = items;
        this.flag = flag;
        // items must not be null, because size() is called before any null check.
        if (this.items.size() > 0) {
            // number of 50 MB chunks in the first file, rounded up
            final File file = new File(((MediaItem)owner.uploadItems.get(0)).filePath);
            // 52428800 is 50 × 1024 × 1024. A 120 MB file gives 2 full chunks plus a remainder, so
            // total is 3.
            this.total = (float)(int)(file.length() / 52428800L);
            if (file.length() % 52428800L != 0L)
                ++this.total;
        }
    }

    protected Object doInBackground(final Object[] array) {
        // The error runnable runs on the UI thread only when both lists are null; the task then
        // ends without sending.
        if (this.items == null && this.filter == null) {
            this.owner.getActivity().runOnUiThread(new UploadErrorRunnable(this));
            return null;
        }
        final ArrayList<Object> list = new ArrayList<Object>(this.items);
        final ArrayList<ShareInfo> list2 = new ArrayList<ShareInfo>();
        final ShareManager instance = ShareManager.getInstance();
        // A destination is kept if its aliasId equals any filter string. The break stops a
        // repeated filter id from adding the same ShareInfo twice.
        for (final ShareInfo shareInfo : instance.shareInfoList.items) {
            for (final String s : (List<String>)this.filter) {
                if (s.equals(shareInfo.aliasId)) {
                    list2.add(shareInfo);
                    break;
                }
            }
        }
        // The listener is installed before any start so that errors and progress from the manager
        // reach this task.
        instance.statusListener = new CigSendStatusListener(this);
        // With flag set, the manager's state decides: a busy manager reports CONNECTION_ERROR, a
        // cancelled one is reset and reports CANCELED with its pending task dropped, a stored
        // activeTask is restarted, and otherwise a new send begins.
        if (this.flag) {
            if (!instance.isIdle()) {
                if (instance.statusListener != null) {
                    instance.statusListener.onError(ErrorCode.CONNECTION_ERROR);
                }
            }
            else if (instance.cancelled) {
                instance.cancelled = false;
                if (instance.statusListener != null) {
                    instance.statusListener.onError(ErrorCode.CANCELED);
                }
                instance.activeTask = null;
            }
            else if (instance.activeTask != null) {
                instance.activeTask.start();
            }
            else {
                instance.startSend(list2, list);
            }
        }
        else {
            // Without flag, a new send starts whatever the manager's state.
            instance.startSend(list2, list);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // With more than one item the progress starts at selectedItems.size() + 1; otherwise it
        // starts at 0.
        this.owner.updateProgress((this.items.size() > 1) ? (this.owner.selectedItems.size() + 1) : 0);
    }

    // Lets ThumbnailProgressRunnable publish from the UI thread; publishProgress is protected.
    final void publish(Float[] values) {
        publishProgress(values);
    }

    protected void onProgressUpdate(final Object[] array) {
        // Only the first Float of the published array is used, as the single-file progress.
        ProgressFragment.showSingleProgress(this.owner, ((Float[])array)[0]);
    }
}
