/*
 * Handles the SendApprovalTask outcome on the UI thread. NO_ERROR starts RefreshSentRequestsTask;
 * any other code shows the mapped message in an OK dialog and hides progress.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class SendApprovalResultRunnable implements java.lang.Runnable
{
  final SendApprovalCallback listener;
  final ErrorCode result;
  final CigSettingActivity activity;
  
  SendApprovalResultRunnable(SendApprovalCallback listener, ErrorCode result, CigSettingActivity activity)
  {
    this.listener = listener;
    this.result = result;
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // On success the list is refreshed and progress stays visible until the chain ends in
    // LoadCigResultRunnable or RefreshSentResultRunnable.
    if (ErrorCode.NO_ERROR == this.result)
    {
      new RefreshSentRequestsTask(this.listener.task.fragment).execute(new Void[0]);
      return;
    }
    // Examples: CONNECTION_ERROR, reported when ShareManager is not idle, gives
    // ms_Error_NotConnectedCiG; UNEXPECTED_ERROR, reported for an empty account alias id, falls
    // through to ms_GeneralError.
    String message = this.listener.task.fragment.getErrorMessage(this.result);
    if ((this.listener.task.fragment.j() instanceof CigSettingActivity))
    {
      CigSettingActivity dialogActivity = (CigSettingActivity)this.listener.task.fragment.j();
      AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
      builder.setMessage(message);
      builder.setPositiveButton(this.listener.task.fragment.a(R.string.gl_OK), new OkDialogListener(this.listener.task.fragment));
      builder.show();
    }
    this.activity.hideProgress();
  }
}
