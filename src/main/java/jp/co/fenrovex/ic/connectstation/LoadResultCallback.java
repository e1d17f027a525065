/*
 * Reports whether a load or fetch step succeeded, as a single Boolean.
 */
package jp.co.fenrovex.ic.connectstation;

public interface LoadResultCallback {
    void onResult(Boolean bool);
}
