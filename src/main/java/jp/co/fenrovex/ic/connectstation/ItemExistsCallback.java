/*
 * Callback that receives a single Boolean result through onBooleanResult.
 */
package jp.co.fenrovex.ic.connectstation;

public interface ItemExistsCallback {
  public void onBooleanResult(Boolean result);
}
