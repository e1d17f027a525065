/*
 * Background task started by the sent-list reload button that runs ShareManager's status check off
 * the UI thread, passing itself to the callback so later steps can reach the fragment.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public final class RefreshSentRequestsTask extends AsyncTask
{
  final CigSendRequestListFragment fragment;
  
  public RefreshSentRequestsTask(CigSendRequestListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    // RefreshCallback receives the outcome, and NO_ERROR continues with LoadCigTask.
    RefreshCallback callback = new RefreshCallback(this);
    ShareManager.getInstance().checkAndRequestStatus(callback);
    return null;
  }
}
