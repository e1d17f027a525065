/*
 * Callback that receives a single Integer result through onIntegerResult.
 */
package jp.co.fenrovex.ic.connectstation;

public interface PlaybackResultCallback {
  public void onIntegerResult(Integer result);
}
