/*
 * Continues the reload chain on the UI thread. On NO_ERROR it starts LoadCigTask to download and
 * redisplay the sent requests, leaving progress for LoadCigResultRunnable to hide. On any other
 * code it shows the mapped error in an OK dialog.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class RefreshSentResultRunnable implements java.lang.Runnable
{
  final RefreshCallback listener;
  final ErrorCode result;
  final CigSettingActivity activity;
  
  RefreshSentResultRunnable(RefreshCallback listener, ErrorCode result, CigSettingActivity activity)
  {
    this.listener = listener;
    this.result = result;
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (ErrorCode.NO_ERROR == this.result)
    {
      new LoadCigTask(this.listener.task.fragment).execute(new Void[0]);
    }
    else
    {
      String message = this.listener.task.fragment.getErrorMessage(this.result);
      if ((this.listener.task.fragment.j() instanceof CigSettingActivity))
      {
        CigSettingActivity dialogActivity = (CigSettingActivity)this.listener.task.fragment.j();
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
        builder.setMessage(message);
        builder.setPositiveButton(this.listener.task.fragment.a(R.string.gl_OK), new OkDialogListener(this.listener.task.fragment));
        builder.show();
      }
      // Progress is hidden only on failure, because on success the chain is not finished yet.
      this.activity.hideProgress();
    }
  }
}
