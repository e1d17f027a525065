/*
 * Receives the result of the ShareManager download that LoadCigTask starts. It clears
 * relationListener first, then posts LoadCigResultRunnable to the host CigSettingActivity's UI
 * thread. If j() is no longer that activity, nothing is posted and progress stays shown.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import jp.co.fenrovex.ic.connectstation.cig.session.ResultCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class LoadCigCallback implements ResultCallback
{
  final LoadCigTask task;
  final ShareManager manager;
  
  LoadCigCallback(LoadCigTask task, ShareManager manager)
  {
    this.task = task;
    this.manager = manager;
  }
  
  @Override
  public final void onResult(ErrorCode errorCode)
  {
    this.manager.relationListener = null;
    if ((this.task.fragment.j() instanceof CigSettingActivity))
    {
      CigSettingActivity activity = (CigSettingActivity)this.task.fragment.j();
      activity.runOnUiThread(new LoadCigResultRunnable(this, errorCode, activity));
    }
  }
}
