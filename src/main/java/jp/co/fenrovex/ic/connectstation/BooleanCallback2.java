package jp.co.fenrovex.ic.connectstation;

/**
 * Receives a boolean result, passed as a nullable Boolean object.
 */
public interface BooleanCallback2 {
  public void onBooleanResult(Boolean result);
}
