package jp.co.fenrovex.ic.connectstation;

/**
 * Receives an integer result; null means no usable result.
 */
public interface IntegerCallback2 {
  public void onIntegerResult(Integer result);
}
