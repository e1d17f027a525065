/*
 * Sends a share-relation status request for one row from the background thread. It requires
 * ShareManager to be idle and its account to have a non-empty aliasId. It then builds the request
 * with DrsRequestBuilder and queues it with a ConfirmStatusHandler that reports to
 * SendApprovalCallback. If either check fails, an ErrorCode goes to the callback at once.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.session.ConfirmStatusHandler;
import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.session.http.RequestQueue;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public final class SendApprovalTask extends AsyncTask
{
  final CigSendRequestListFragment fragment;
  
  public SendApprovalTask(CigSendRequestListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    // params must really be a String[], as DestructionConfirmListener passes; any other array type
    // makes this cast throw.
    String[] args = (String[])params;
    // With fewer than two arguments no callback fires, and nothing here hides the progress that
    // DestructionConfirmListener showed.
    if (args.length > 1)
    {
      ErrorCallback callback = new SendApprovalCallback(this);
      ShareManager shareManager = ShareManager.getInstance();
      String aliasId = args[0];
      String requestId = args[1];
      if (!shareManager.isIdle()) {
        callback.onError(ErrorCode.CONNECTION_ERROR);
      }
      else
      {
        String accountId = shareManager.account.aliasId;
        if (accountId.isEmpty())
        {
          callback.onError(ErrorCode.UNEXPECTED_ERROR);
        }
        else
        {
          ApiRequest request = DrsRequestBuilder.createShareRelationStatusRequest(accountId, aliasId, null, requestId);
          RequestQueue.getInstance().enqueue(request, new ConfirmStatusHandler(shareManager, callback, accountId, aliasId, requestId));
        }
      }
    }
    // Always false; the outcome is reported only through the callback.
    return Boolean.valueOf(false);
  }
}
