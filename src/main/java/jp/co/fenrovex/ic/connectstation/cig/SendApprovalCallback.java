/*
 * Posts each ErrorCode from SendApprovalTask's own checks or from ConfirmStatusHandler to a
 * SendApprovalResultRunnable on the host CigSettingActivity's UI thread. If j() is no longer that
 * activity, nothing is posted and progress stays shown.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class SendApprovalCallback implements ErrorCallback
{
  final SendApprovalTask task;
  
  SendApprovalCallback(SendApprovalTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onError(ErrorCode errorCode)
  {
    if ((this.task.fragment.j() instanceof CigSettingActivity))
    {
      CigSettingActivity activity = (CigSettingActivity)this.task.fragment.j();
      activity.runOnUiThread(new SendApprovalResultRunnable(this, errorCode, activity));
    }
  }
}
