package jp.co.fenrovex.ic.connectstation;

public interface CompletionListener {
    /**
     * Notified when an operation completes; carries no result or status.
     */
    void onComplete();
}
