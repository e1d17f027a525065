/*
 * Applies a load result on the UI thread. NO_ERROR rebuilds the sent-request list from the newly
 * loaded ShareManager data; any other code shows getErrorMessage's text in an OK dialog. Either
 * way it then hides progress, which ends the chain started by Reload or by a confirmed row.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class LoadCigResultRunnable implements java.lang.Runnable
{
  final LoadCigCallback listener;
  final ErrorCode result;
  final CigSettingActivity activity;
  
  LoadCigResultRunnable(LoadCigCallback listener, ErrorCode result, CigSettingActivity activity)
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
      this.listener.task.fragment.populateRequestList();
    }
    else
    {
      String message = this.listener.task.fragment.getErrorMessage(this.result);
      if ((this.listener.task.fragment.j() instanceof CigSettingActivity))
      {
        // The dialog uses a fresh j() that is checked again, while hideProgress below uses the
        // activity captured when the callback posted this runnable.
        CigSettingActivity dialogActivity = (CigSettingActivity)this.listener.task.fragment.j();
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
        builder.setMessage(message);
        builder.setPositiveButton(this.listener.task.fragment.a(R.string.gl_OK), new OkDialogListener(this.listener.task.fragment));
        builder.show();
      }
    }
    this.activity.hideProgress();
  }
}
