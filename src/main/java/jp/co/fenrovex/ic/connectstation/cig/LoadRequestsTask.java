/*
 * Second stage of a reload: it registers a LoadRequestsCallback as ShareManager's relationListener
 * and starts the download thread. doInBackground returns null at once, and the result arrives only
 * through that listener.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

/**
 * 接続申請を読み込むタスク
 */
public final class LoadRequestsTask extends AsyncTask {
    // 自分自身のFragment
    final CigReceiveRequestFragment fragment;
    // コンストラクタ
    public LoadRequestsTask(CigReceiveRequestFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // メインスレッド以外
    @Override
    protected final Object doInBackground(Object[] objects) {
        // マネージャー
        ShareManager shareManager = ShareManager.getInstance();

        // リスナーを登録
        shareManager.relationListener = new LoadRequestsCallback(this, shareManager);

        // ダウンロードを開始
        shareManager.startDownloadThread();

        return null;
    }
}
