/*
 * Background task that passes a new ErrorListener, built with this task, to
 * ShareManager.checkAndRequestStatus. It returns null and does no UI work itself.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

/**
 * 送信先を再読み込みするタスク。
 */
public final class ReloadContactsTask extends AsyncTask<Void, Void, Void>{
    /** Fragment。 */
    final ContactsFragment fragment;

    /**
     * コンストラクタ。
     * @param fragment フラグメント
     */
    public ReloadContactsTask(ContactsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        ErrorListener callback = new ErrorListener(this);
        ShareManager.getInstance().checkAndRequestStatus(callback);
        return null;
    }
}
