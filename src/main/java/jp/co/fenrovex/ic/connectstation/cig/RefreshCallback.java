/*
 * Forwards every ErrorCode it receives, including NO_ERROR, which the runnable treats as success,
 * to a RefreshSentResultRunnable on the host CigSettingActivity's UI thread. If j() is no longer
 * that activity, the code is dropped.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class RefreshCallback implements ErrorCallback
{
  final RefreshSentRequestsTask task;
  
  RefreshCallback(RefreshSentRequestsTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onError(ErrorCode errorCode)
  {
    if ((this.task.fragment.j() instanceof CigSettingActivity))
    {
      CigSettingActivity activity = (CigSettingActivity)this.task.fragment.j();
      activity.runOnUiThread(new RefreshSentResultRunnable(this, errorCode, activity));
    }
  }
}
