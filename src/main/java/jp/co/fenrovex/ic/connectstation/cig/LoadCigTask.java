/*
 * Registers a LoadCigCallback as ShareManager's relationListener before starting the download
 * thread, so the callback is already in place when results arrive. The return value is always
 * null; results come only through the callback.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

public final class LoadCigTask extends AsyncTask
{
  final CigSendRequestListFragment fragment;
  
  public LoadCigTask(CigSendRequestListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    ShareManager shareManager = ShareManager.getInstance();
    shareManager.relationListener = new LoadCigCallback(this, shareManager);
    shareManager.startDownloadThread();
    return null;
  }
}
