/*
 * Argument-free callback signalling that an operation has completed.
 */
package jp.co.fenrovex.ic.connectstation;

public interface CompletionCallback2 {
    void onComplete();
}
