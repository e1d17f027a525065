package jp.co.fenrovex.ic.connectstation;

/**
 * Callback taking no arguments and returning nothing.
 */
public interface VoidCallback2 {
    void onComplete();
}
