/*
 * Background task that registers a LoadContactsCallback as ShareManager's relationListener and
 * then calls startDownloadThread. The listener is assigned before the download begins, and the
 * callback later clears it.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

/**
 * 送信先を読み込むタスク。
 */
public final class LoadContactsTask extends AsyncTask<Void, Void, Void>{
    /** Fragment。 */
    final ContactsFragment fragment;

    /**
     * コンストラクタ。
     * @param fragment フラグメント
     */
    public LoadContactsTask(ContactsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        ShareManager manager = ShareManager.getInstance();
        // コールバックを設定
        manager.relationListener = new LoadContactsCallback(this, manager);
        // リレーシップ一覧を取得する
        manager.startDownloadThread();
        return null;
    }
}
