/*
 * Background task that builds and queues the approval request. args[0] must be the partner's mail
 * address and args[1] the nickname for the new entry, both Strings. It checks that ShareManager is
 * idle and that the account has an aliasId, then enqueues a share.relation.request POST. The POST
 * carries the caller's alias ID and nickname plus the partner's address. Failures found before
 * queuing go straight to SendRequestCallback from this background thread. The queued request's
 * outcome goes through ShareRequestHandler with the same callback.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.session.http.RequestQueue;
import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareRequestHandler;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.ApiParam;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * 承認リクエスト送信タスク
 */

public final class SendRequestTask extends AsyncTask<Object, Void, Object> {

    final CigSendRequestFragment fragment;

    /**
     * コンストラクタ
     * @param fragmentIn 承認リクエスト送信画面
     */
    public SendRequestTask(final CigSendRequestFragment fragmentIn) {
        this.fragment = fragmentIn;
    }

    @Override
    protected Object doInBackground(Object[] args) {

        // With fewer than two arguments it returns without calling the callback, so no result
        // runnable is posted.
        if (args.length < 2) {
            return null;
        }
        ShareManager shareManager = ShareManager.getInstance();
        ErrorCallback callback = new SendRequestCallback(this);

        // A non-String argument throws ClassCastException here.
        String mailAddress = ((String) args[0]);
        String nickName = ((String) args[1]);

        // オフライン時のエラー処理
        if (!shareManager.isIdle()) {
            callback.onError(ErrorCode.CONNECTION_ERROR);
            return null;
        }
        // アカウント情報を使用する
        final AccountInfo account = shareManager.account;
        final String aliasId = account.aliasId;
        final String myNickName = account.nickName;
        // An empty aliasId gives UNEXPECTED_ERROR, which falls through to the general error
        // message; a null aliasId throws here.
        if (aliasId.isEmpty()) {
            callback.onError(ErrorCode.UNEXPECTED_ERROR);
            return null;
        }
        ArrayList params = new ArrayList<>();
        DrsRequestBuilder.addParam(params, ApiParam.IF_VER, null);
        DrsRequestBuilder.addParam(params, ApiParam.ALIAS_ID, aliasId);
        DrsRequestBuilder.addParam(params, ApiParam.NICKNAME, myNickName);
        DrsRequestBuilder.addParam(params, ApiParam.MAIL_ADDRESS, mailAddress);

        ApiRequest request =
                DrsRequestBuilder.createPostRequest("share.relation.request", params, false);
        // The partner's nickname is not among the request params. It goes to ShareRequestHandler
        // together with the callback.
        RequestQueue.getInstance().enqueue(request, new ShareRequestHandler(shareManager, callback, nickName));
        return null;
    }
}
