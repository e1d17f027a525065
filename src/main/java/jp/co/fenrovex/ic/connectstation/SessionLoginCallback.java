/*
 * Login result callback that carries a Boolean outcome and an Integer code.
 */
package jp.co.fenrovex.ic.connectstation;

public interface SessionLoginCallback {
    void onConnectResult(Boolean bool, Integer num);
}
