/*
 * Result callback that carries a Boolean outcome and an Integer error code.
 */
package jp.co.fenrovex.ic.connectstation;

public interface ItemCountListener {
    void onResult(Boolean result, Integer errorCode);
}
