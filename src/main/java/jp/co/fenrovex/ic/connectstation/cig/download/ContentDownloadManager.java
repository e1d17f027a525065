/*
 * Resets the download status of each non-null album in the map and of each of its non-null records
 * to SAVED, then runs a ContentDownloadTask on a new background thread kept in the static
 * ioThread. Both thread references, worker and ioThread, are static, so stopAll acts on them no
 * matter which instance started them.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ContentDownloadManager {

    static public Thread worker = null;
    private static Thread ioThread = null;
    /**
     * Interrupts each of the two static threads that is still alive, then nulls both references; a
     * thread that has already finished is only forgotten.
     */
    public static void stopAll() {
        if ((ContentDownloadManager.worker != null) && (ContentDownloadManager.worker.isAlive())) {
            ContentDownloadManager.worker.interrupt();
        }
        ContentDownloadManager.worker = null;

        if (ContentDownloadManager.ioThread != null && ContentDownloadManager.ioThread.isAlive()) {
            ContentDownloadManager.ioThread.interrupt();
        }
        ContentDownloadManager.ioThread = null;
    }

    public ContentDownloadManager(Map downloadEntries) {
        this.entries = downloadEntries;
    }

    /**
     * Same as the one-argument constructor but also keeps a Context; with the other constructor,
     * context stays null.
     */
    public ContentDownloadManager(Map downloadEntries, Context aContext) {
        this.entries = downloadEntries;
        this.context = aContext;
    }

    int pendingCount;

    /**
     * Both constructors assign the caller's map here, so start walks the caller's own albums and
     * changes their status attributes in place.
     */
    Map<String, Album> entries = new HashMap<String, Album>();

    public DownloadListener listener = null;

    Context context = null;

    public final void start() {
        // ダウンロードステータス初期化
        // Initialize download status
        Map.Entry entry = null;
        Album item = null;
        int elenum = 0;
        List contentsList = null;
        Record element = null;
        // Records are reset before their album, and a null album value is skipped entirely.
        for (Iterator itor = this.entries.entrySet().iterator(); itor.hasNext();) {
            entry = (Map.Entry)itor.next();
            item = (Album)entry.getValue();
            if (item == null) {
                continue;
            }
            contentsList = item.contents;
            for (elenum=0; elenum < contentsList.size(); elenum++) {
                element = (Record)contentsList.get(elenum);
                if (element != null) {
                    element.setAttribute(XmlTag.DOWNLOAD_STATUS, 
                            DownloadStatus.SAVED.label);
                }
            }
            item.setAttribute(XmlTag.DOWNLOAD_STATUS, 
                    DownloadStatus.SAVED.label);
        }

        // ダウンロード実行
        // Download is executed.
        Runnable task = new ContentDownloadTask(this, (byte) 0);
        // A second start overwrites this reference, so stopAll can only interrupt the most
        // recently started thread.
        ioThread = new Thread(task);
        ioThread.start();
    }

}
